/*
 * Checks the web version screen. It must load WEBSITE with the configured user agent and inject
 * the dark stylesheet in the stored colours once a page finishes. It stays invisible until the
 * page script calls JSInterface.ready, sends other hosts to outside apps, and reloads after the
 * colour settings return saved colours. The helpers injectedCSS and darkCSS are also used by
 * ColorConfigActivityTest, which checks the preview's stylesheet the same way.
 */
package com.draberio.darkmode.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The stylesheet that the last javascript: URL injects.
     */
    static String injectedCSS(WebView webView) {
        // The stylesheet travels base64-encoded inside an atob('...') call in a javascript: URL;
        // the regex keeps the quoted payload, which is then decoded.
        String url = shadowOf(webView).getLastLoadedUrl();
        return new String(Base64.decode(url.replaceAll(".*atob\\('([^']*)'.*", "$1"), Base64.DEFAULT));
    }

    /**
     * Reads the stylesheet asset for the current TARGET; tests swap its default colours in it to
     * build the expected text.
     */
    static String darkCSS(Context context) throws Exception {
        InputStream in = context.getAssets().open(BuildConfig.TARGET + "/dark.css");
        return new String(in.readAllBytes());
    }

    @Test
    public void pageIsInjectedInStoredColoursAndShownOnReady() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The colours are stored after setup but before onPageFinished, since injection reads the
        // preferences only when a page finishes.
        activity.getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE).edit()
                .putInt("backgroundColor", 0xFF112233).putInt("textColor", 0xFF445566).commit();
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals(BuildConfig.WEBSITE, webView.getLastLoadedUrl());
        assertEquals(BuildConfig.USER_AGENT, activity.webView.getSettings().getUserAgentString());

        webView.getWebViewClient().onPageFinished(activity.webView, BuildConfig.WEBSITE);

        // The special text colour is unset, so it takes the default text colour.
        assertEquals(darkCSS(activity).replace("#000000", "#112233").replace("#ccc", "#445566").replace("#9ef", "#CCCCCC"), injectedCSS(activity.webView));
        // The view stays invisible after injection, because visibility changes only when ready()
        // is called.
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertTrue(webView.getLastEvaluatedJavascript().contains("jsinterface.ready()"));
        // ready() is called from a separate thread, as a WebView thread would call it. makeVisible
        // posts the change to the UI thread, so the main looper must be idled before the check.
        Thread page = new Thread(((JSInterface) webView.getJavascriptInterface("jsinterface"))::ready);
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void otherHostsOpenOutside() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        // A host containing DOMAIN stays in the WebView and starts nothing. Any other host returns
        // true and is sent out as ACTION_VIEW with the same URL.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://www.instagram.com/explore/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://example.org/a"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/a", outside.getDataString());
    }

    @Test
    public void menuOpensColourSettingsAndSavedColoursReload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is inflated into a RoboMenu so the colours entry can be passed in as a real
        // menu item.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.colors));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorConfigActivity.class.getName(), settings.getComponent().getClassName());

        // A cancelled result must not reload; only RESULT_OK with result true does, so the reload
        // count goes from 0 to 1.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, new Intent());
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }
}
