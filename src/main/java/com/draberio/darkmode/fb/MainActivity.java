package com.draberio.darkmode.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;

/**
 * Web version of the target site: the dark stylesheet is injected in the stored colours once a
 * page finishes, and the WebView stays hidden until the page script calls JSInterface.ready().
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The free build's switch-off delay in milliseconds: 6 hours, as the activation dialog says.
     */
    public static final long DISABLE_DARK_MODE_TIMER = 6 * 60 * 60 * 1000;
    /**
     * Parsed when the class loads, so a build colour that Color.parseColor cannot read fails class
     * initialisation.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = cssColorToIntColor(BuildConfig.BACKGROUND_COLOR);
    public static final int DEFAULT_TEXT_COLOR = cssColorToIntColor(BuildConfig.TEXT_COLOR);
    static final int COLOR_CONFIG_REQUEST = 1;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setUserAgentString(BuildConfig.USER_AGENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the "jsinterface.ready()" call made after each page finishes.
        webView.addJavascriptInterface(new JSInterface(this), "jsinterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Read on every page finish, so colours saved in the settings apply from the next
                // load or reload. An unset special text colour falls back to the default text
                // colour.
                SharedPreferences sp = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
                ColorConfigActivity.injectCSS(view, sp.getInt("backgroundColor", DEFAULT_BACKGROUND_COLOR),
                        sp.getInt("textColor", DEFAULT_TEXT_COLOR), sp.getInt("specialTextColor", DEFAULT_TEXT_COLOR));
                // Queued after the stylesheet, so the page shows only once it is dark.
                view.evaluateJavascript("jsinterface.ready();", null);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // As in the colour preview: hosts that do not contain DOMAIN open in an outside
                // app; unparseable URLs stay in the WebView.
                try {
                    if (!new URL(url).getHost().contains(BuildConfig.DOMAIN)) {
                        // If no app handles the URL, startActivity throws, the catch swallows it,
                        // and the WebView loads the URL itself.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        webView.loadUrl(BuildConfig.WEBSITE);
    }

    /**
     * "#ccc" is short for "#cccccc", a form Color.parseColor does not take.
     */
    static int cssColorToIntColor(String cssColor) {
        // For example, "#1a2" becomes "#11aa22". "#" is not a word character, so it stays single.
        // Only 4-character strings are expanded.
        return Color.parseColor(cssColor.length() == 4 ? cssColor.replaceAll("(\\w)", "$1$1") : cssColor);
    }

    /**
     * Called by JSInterface on a WebView thread; the view is shown on the UI thread.
     */
    public void makeVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The menu's one entry opens the colour settings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivityForResult(new Intent(this, ColorConfigActivity.class), COLOR_CONFIG_REQUEST);
        return true;
    }

    /**
     * Saved colours come back as RESULT_OK with "result" true; the reload injects them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pressing back returns RESULT_CANCELED with no data, so data can be null here.
        if (requestCode == COLOR_CONFIG_REQUEST && resultCode == RESULT_OK && data != null && data.getBooleanExtra("result", false)) {
            webView.reload();
        }
    }
}
