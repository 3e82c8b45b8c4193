/*
 * Exercises the system-wide night-mode screen and what it drives. The two toggle buttons flip
 * UiModeManager's night mode and swap the button image. Switching on launches the target app only
 * when its launcher activity is installed. A start with the disable extra turns night mode off and
 * finishes. The help and web buttons open MenuActivity and MainActivity. The tests also check
 * ForegroundService's ongoing notification, whose tap sends the disable intent back, and
 * TestJobService's timed switch-off.
 */
package com.draberio.darkmode.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalDarkModeMainTest {

    /**
     * The app and its UiModeManager are fetched per test instance; the manager keeps the mode last
     * set, so tests can preset it and read it back.
     */
    Application app = RuntimeEnvironment.getApplication();
    UiModeManager uim = app.getSystemService(UiModeManager.class);

    /**
     * Reads which drawable resource the toggle's current image was made from, so the on and off
     * images can be told apart.
     */
    static int imageOf(GlobalDarkModeMain activity) {
        return shadowOf(activity.darkModeToggleButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eitherToggleSwitchesNightModeAndTheImageFollows() {
        GlobalDarkModeMain activity = Robolectric.buildActivity(GlobalDarkModeMain.class).setup().get();
        assertEquals(R.drawable.dark_mode_off, imageOf(activity));

        // Night mode starts off here, so the first click must switch it on.
        activity.darkModeToggleButton.performClick();
        assertEquals(UiModeManager.MODE_NIGHT_YES, uim.getNightMode());
        assertEquals(R.drawable.dark_mode_on, imageOf(activity));
        // The target app is not installed, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The alternative button flips the same state, taking night mode from on back to off.
        activity.darkModeToggleButtonAlternative.performClick();
        assertEquals(UiModeManager.MODE_NIGHT_NO, uim.getNightMode());
        assertEquals(R.drawable.dark_mode_off, imageOf(activity));
    }

    @Test
    public void switchingOnOpensTheInstalledTargetApp() {
        ComponentName target = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // The activity gets a MAIN/LAUNCHER filter so a launch-intent lookup for the package finds
        // it; without the filter nothing would be started, as in the first test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        GlobalDarkModeMain activity = Robolectric.buildActivity(GlobalDarkModeMain.class).setup().get();

        activity.darkModeToggleButton.performClick();

        assertEquals(target, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void disableStartSwitchesNightModeOffAndFinishes() {
        // Night mode is preset on so that the disable start has something to turn off.
        uim.setNightMode(UiModeManager.MODE_NIGHT_YES);
        Intent intent = new Intent(app, GlobalDarkModeMain.class).putExtra("disable", true);
        GlobalDarkModeMain activity = Robolectric.buildActivity(GlobalDarkModeMain.class, intent).setup().get();
        assertEquals(UiModeManager.MODE_NIGHT_NO, uim.getNightMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionMarkShowsHelpAndWebButtonOpensWebVersion() {
        GlobalDarkModeMain activity = Robolectric.buildActivity(GlobalDarkModeMain.class).setup().get();
        activity.findViewById(R.id.questionMarkIV).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), help.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, help).setup().get();
        // The first child of the content frame is taken as MenuActivity's layout root and is
        // expected to be a TextView holding the privacy policy.
        TextView text = (TextView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains(menu.getString(R.string.privacypolicy)));
        activity.findViewById(R.id.startWebVersionButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceShowsOngoingNotificationThatDisables() {
        // startCommand(0, 1) delivers one start with no flags and start id 1, which is enough for
        // the service to go to the foreground with its notification.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // The ongoing flag keeps the notification from being swiped away while dark mode runs.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The intent saved in the content PendingIntent is what a tap on the notification would
        // send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GlobalDarkModeMain.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("disable", false));
    }

    @Test
    public void timedJobSwitchesNightModeOffAndStopsTheService() {
        uim.setNightMode(UiModeManager.MODE_NIGHT_YES);
        // The job is started directly with null parameters; onStartJob does not read them.
        Robolectric.buildService(TestJobService.class).create().get().onStartJob(null);
        assertEquals(UiModeManager.MODE_NIGHT_NO, uim.getNightMode());
        // The shadow application records stopService calls, so the next stopped service must name
        // ForegroundService.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
