/*
 * Checks the colour settings screen. Touching the two colour bars schedules a preview reload that
 * runs only once the bars have rested. Apply stores the bars' colours and returns RESULT_OK with
 * the result extra, reset stores the defaults, and the home button cancels. A colour is picked by
 * its position along a bar, so assertions compare against getColor() and not against fixed values.
 */
package com.draberio.darkmode.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ColorConfigActivityTest {

    static ColorConfigActivity start() {
        return Robolectric.buildActivity(ColorConfigActivity.class).setup().get();
    }

    /**
     * Sends only ACTION_DOWN, which the bar treats as a full pick: it moves its position to x
     * divided by width, clamped to 0..1, and notifies its listener.
     */
    static void touch(View bar, float fraction) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 1, 0));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void pauseAfterChangeReloadsPreviewInTheBarsColours() throws Exception {
        ColorConfigActivity activity = start();
        WebView preview = activity.findViewById(R.id.webViewPreview);
        touch(activity.backgroundColorSelector, 0.3f);
        touch(activity.textColorSelector, 0.6f);
        // Runs pending main-thread work. No URL may be loaded yet, because the reload waits for
        // PREVIEW_CHECK_DELAY with the bars at rest.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(preview).getLastLoadedUrl());

        // Sleeps in real time because the reload comes from a TimerTask on a timer thread, which
        // idling the main looper cannot advance; the extra second leaves the timer room to fire.
        Thread.sleep(activity.PREVIEW_CHECK_DELAY + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuildConfig.WEBSITE, shadowOf(preview).getLastLoadedUrl());

        // Robolectric loads no pages, so onPageFinished is called by hand; it must inject the
        // stylesheet in the bars' colours.
        shadowOf(preview).getWebViewClient().onPageFinished(preview, BuildConfig.WEBSITE);
        String text = ColorConfigActivity.intColorToCSSColor(activity.textColorSelector.getColor());
        // The expected stylesheet is the asset with its default colours swapped: #000000 becomes
        // the background bar's colour, and both #ccc and #9ef become the text bar's colour, since
        // the preview also uses the text colour for the special text.
        assertEquals(MainActivityTest.darkCSS(activity).replace("#000000", ColorConfigActivity.intColorToCSSColor(activity.backgroundColorSelector.getColor()))
                .replace("#ccc", text).replace("#9ef", text), MainActivityTest.injectedCSS(preview));
        // The alpha byte is dropped, so 0xFF112233 gives #112233.
        assertEquals("#112233", ColorConfigActivity.intColorToCSSColor(0xFF112233));
    }

    @Test
    public void applySavesTheBarsColoursAndReturnsOk() {
        ColorConfigActivity activity = start();
        touch(activity.backgroundColorSelector, 0.3f);
        touch(activity.textColorSelector, 0.6f);
        // Apply must write all three keys, with the special text colour taking the text bar's
        // colour. It then finishes with the result on which the caller reloads.
        activity.findViewById(R.id.applyIV).performClick();

        assertEquals(activity.backgroundColorSelector.getColor(), prefs(activity).getInt("backgroundColor", 0));
        assertEquals(activity.textColorSelector.getColor(), prefs(activity).getInt("textColor", 0));
        assertEquals(activity.textColorSelector.getColor(), prefs(activity).getInt("specialTextColor", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetSavesTheDefaultsAndUpCancels() {
        ColorConfigActivity activity = start();
        // Non-default values are stored first so the test can tell that reset overwrote them.
        prefs(activity).edit().putInt("backgroundColor", 1).putInt("textColor", 2).putInt("specialTextColor", 3).commit();
        activity.findViewById(R.id.resetIV).performClick();
        assertEquals(MainActivity.DEFAULT_BACKGROUND_COLOR, prefs(activity).getInt("backgroundColor", 0));
        assertEquals(0xFFCCCCCC, prefs(activity).getInt("textColor", 0));
        assertEquals(0xFFCCCCCC, prefs(activity).getInt("specialTextColor", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ColorConfigActivity cancelled = start();
        // android.R.id.home is the up arrow's id; choosing it must leave without saving and report
        // RESULT_CANCELED.
        cancelled.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }
}
