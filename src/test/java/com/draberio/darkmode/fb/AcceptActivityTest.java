/*
 * Drives the consent screen under Robolectric. On a first start it must show a privacy-policy
 * link, and accepting must store the consent flag and the install time, then forward to
 * GlobalDarkModeMain. On a start with consent already stored it must forward without setting up
 * the accept button. The tests read the same named preferences the activity writes, so the stored
 * flag decides which path a test takes.
 */
package com.draberio.darkmode.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcceptActivityTest {

    /**
     * Taken from the test application under SHARED_CONFIG_NAME, so it is the same preferences file
     * the activity reads and writes.
     */
    SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);

    /**
     * Returns the first link span in the consent text; if the text holds no URLSpan the array
     * access throws, which fails the test.
     */
    static URLSpan link(AcceptActivity activity) {
        Spanned text = (Spanned) activity.acceptTextTV.getText();
        return text.getSpans(0, text.length(), URLSpan.class)[0];
    }

    @Test
    public void firstStartAsksConsentAndAcceptStoresItAndOpensMain() {
        AcceptActivity activity = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        // The link's scheme is the package name, so it resolves to an activity of this app and not
        // to a browser; the last test checks where it lands.
        assertEquals(activity.getPackageName() + "://test/", link(activity).getURL());
        assertTrue(activity.acceptTextTV.getText().toString().contains(activity.getString(R.string.privacypolicy)));
        // The install time is stored in seconds, so the lower bound is taken in seconds before the
        // click and the upper bound after it. For example, a click between readings of 1000 and
        // 1001 must store 1000 or 1001.
        long before = System.currentTimeMillis() / 1000;

        activity.acceptIV.performClick();

        assertTrue(sp.getBoolean("policyAccepted062019", false));
        long installDate = sp.getLong("installDateNew", 0);
        assertTrue(installDate >= before && installDate <= System.currentTimeMillis() / 1000);
        assertEquals(GlobalDarkModeMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartForwardsAtOnce() {
        // commit, not apply, writes before the activity is built, so onCreate already sees the
        // stored consent.
        sp.edit().putBoolean("policyAccepted062019", true).commit();
        AcceptActivity activity = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        // acceptIV is expected to stay unset when consent already exists, since the consent layout
        // is skipped.
        assertNull(activity.acceptIV);
        assertEquals(GlobalDarkModeMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLinkOpensMenuActivity() {
        AcceptActivity activity = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        // Clicking the span fires its intent as a tap would. The intent names no class, so the
        // package manager resolves it to find which activity claims the scheme.
        link(activity).onClick(activity.acceptTextTV);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
