/*
 * Lets the user pick background and text colours for the dark theme, preview them on the target
 * site in a WebView, and return the choice to the caller as an activity result. Slider changes are
 * debounced through a Timer before a preview Task runs. Every page load in the preview gets the
 * theme stylesheet injected with the current slider colours. Applying stores the colours in shared
 * preferences and finishes with RESULT_OK. When PRO is false and a rewarded ad is loaded, the ad
 * must be watched first, and onRewarded does the applying. Reset stores the defaults, and the Up
 * action cancels.
 */
package com.draberio.darkmode.fb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;

public class ColorConfigActivity extends AppCompatActivity implements RewardedVideoAdListener {
    ColorSeekBar backgroundColorSelector;
    ColorSeekBar textColorSelector;
    ColorSeekBar specialTextColorSelector;
    // WebView
    private WebView webViewPreview;
    private ImageView applyIV;
    private ImageView resetIV;
    /**
     * Replaced on every colour change, because a cancelled Timer cannot schedule new tasks.
     */
    Timer timer;
    /**
     * Milliseconds of quiet after the last slider move before the preview task runs.
     */
    int PREVIEW_CHECK_DELAY = 1500;
    // Rewarded
    RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_config);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        timer = new Timer();

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        backgroundColorSelector.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                // Cancelling the pending run and scheduling a new one means a drag that fires many
                // changes leads to a single task, 1.5 s after the last change.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new Task(ColorConfigActivity.this), PREVIEW_CHECK_DELAY);
            }
        });

        textColorSelector = findViewById(R.id.text_color_selector);
        textColorSelector.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(new Task(ColorConfigActivity.this), PREVIEW_CHECK_DELAY);
            }
        });

        webViewPreview = findViewById(R.id.webViewPreview);

        applyIV = findViewById(R.id.applyIV);
        applyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With PRO false and an ad ready, the user is asked to watch it, and colours are
                // saved only from onRewarded. If no ad is loaded, the colours are applied at once,
                // so the button still works.
                if (!BuildConfig.PRO && mRewardedVideoAd.isLoaded()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ColorConfigActivity.this);
                    alertDialogBuilder.setTitle("Activate?");
                    alertDialogBuilder.setMessage("To activate the colors, watch a short ad.");
                    alertDialogBuilder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("Yes clicked.");
                            // Showing the ad applies nothing by itself; a completed reward reaches
                            // onRewarded.
                            mRewardedVideoAd.show();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("No clicked.");
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    applyColors();
                }
            }
        });

        resetIV = findViewById(R.id.resetIV);
        resetIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Colors
                editor.putInt("backgroundColor", MainActivity.DEFAULT_BACKGROUND_COLOR);
                editor.putInt("textColor", MainActivity.DEFAULT_TEXT_COLOR);
                // The special text colour gets the text default, matching how applyColors copies
                // the text colour into it.
                editor.putInt("specialTextColor", MainActivity.DEFAULT_TEXT_COLOR);
                editor.commit();
                System.out.println("colors resetted");

                // RESULT_OK with result true tells the caller the stored colours changed, the same
                // as after applyColors.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        // WebViewPreview
        webViewPreview.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312 Safari/537.36");
        webViewPreview.getSettings().setDatabaseEnabled(true);
        webViewPreview.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for the class-stripping and stylesheet scripts, which are run
        // through javascript: URLs.
        webViewPreview.getSettings().setJavaScriptEnabled(true);
        webViewPreview.setScrollbarFadingEnabled(true);
        webViewPreview.setVerticalScrollBarEnabled(false);
        webViewPreview.getSettings().setGeolocationEnabled(false);
        webViewPreview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewPreview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // No cache, so each preview reload fetches the page again instead of reusing a stored
        // copy.
        webViewPreview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Remote WebView debugging is switched on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webViewPreview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs on every resource load and strips the _5msi class from each element; the
                // live collection shrinks as classes are removed, so it is walked from the end.
                String javascript = 
                        "var allElements = document.getElementsByClassName(\"_5msi\");" +
                                "for (var i = allElements.length - 1; i >= 0; i--) {" +
                                "    var element = allElements[i];" +
                                "    element.classList.remove(\"_5msi\");" +
                                "}";
                webViewPreview.loadUrl("javascript:" + javascript);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("onPageStarted");
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("onPageFinished");
                // The stylesheet is added after every finished page load, using whatever the
                // sliders show at that moment, so a reload is what refreshes the preview colours.
                injectCSS();
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                // A URL that fails to parse leaves realUrl null and is loaded inside the preview.
                URL realUrl = null;
                try {
                    realUrl = new URL(url);
                } catch (Exception e) {
                }
                if (realUrl != null && !realUrl.getHost().contains(BuildConfig.DOMAIN)) {
                    System.out.println("Trying to call external url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return false; // allow
                }
            }
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            }
        });

        // The rewarded ad's callbacks come back to this activity through the listener interface it
        // implements.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Coming back to the screen, for example after an ad, starts a new load only if none is
        // ready.
        if (!mRewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad instance tied to this activity before the activity goes away.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled in onCreate, ends the screen with
        // RESULT_CANCELED and saves nothing.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        return true;
    }

    public static String intColorToCSSColor(int intColor) {
        // Keeps the low 24 bits and drops alpha: 0xFF336699 masks to 0x336699 and formats as
        // #336699. Output is always zero-padded to six digits, so 0xFF0000FF gives #0000FF.
        return String.format("#%06X", (0xFFFFFF & intColor));
    }

    /**
     * Uses the live slider colours rather than the stored ones, so the preview shows choices that
     * are not yet saved.
     */
    private void injectCSS() {
        // The special text colour takes the text colour.
        injectCSS(webViewPreview, backgroundColorSelector.getColor(), textColorSelector.getColor(), textColorSelector.getColor());
    }

    /**
     * Shared with MainActivity, which passes the stored colours.
     */
    static void injectCSS(WebView webView, int backgroundColor, int textColor, int specialTextColor) {
        try {
            // The stylesheet comes from the assets folder named by TARGET.
            InputStream inputStream = webView.getContext().getAssets().open(BuildConfig.TARGET + "/dark.css");
            // The buffer is sized by available() and filled in a single read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            System.out.println("-----------------------------------------------------------------------------------------");
            // The default colours from BuildConfig are swapped for the chosen ones. They are used
            // as regex patterns, so the stylesheet must spell them exactly. Base64 keeps quotes
            // and newlines in the CSS from breaking the JavaScript string.
            String encoded = Base64.encodeToString((new String(buffer)).replaceAll(BuildConfig.BACKGROUND_COLOR, intColorToCSSColor(backgroundColor)).replaceAll(BuildConfig.TEXT_COLOR, intColorToCSSColor(textColor)).replaceAll(BuildConfig.SPECIAL_TEXT_COLOR, intColorToCSSColor(specialTextColor)).getBytes(), Base64.NO_WRAP);
            // The script appends a new style element to the page head. Each call adds another one,
            // and for equal selectors the later rules win.
            String javascript = "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style);";
            webView.loadUrl("javascript:" + javascript);
        } catch (Exception e) {
            // Any failure, such as a missing asset, is only printed, and the page stays unstyled.
            e.printStackTrace();
        }
    }

    public void reloadPreview() {
        // post queues the load on the WebView's UI thread, so callers on other threads, such as a
        // Timer, can use this method.
        webViewPreview.post(new Runnable() {
            @Override
            public void run() {
                webViewPreview.loadUrl(BuildConfig.WEBSITE);
            }
        });
    }

    private void loadRewardedVideoAd() {
        // Loading is asynchronous; readiness is reported through onRewardedVideoAdLoaded and
        // checked with isLoaded.
        mRewardedVideoAd.loadAd(BuildConfig.REWARDED_AD_ID, new AdRequest.Builder().build());
    }

    // REWARDED VIDEO
    @Override
    public void onRewarded(RewardItem reward) {
        System.out.println("onRewarded");
        // After an ad, the reward is the only path that saves the colours, and it finishes the
        // activity.
        applyColors();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        System.out.println("onRewardedVideoAdClosed");
        // A shown ad is used up, so a new one is requested for the next tap.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("rewarded ad loaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        System.out.println("rewarded ad opened");
    }

    @Override
    public void onRewardedVideoStarted() {
        System.out.println("rewarded video started");
    }

    @Override
    public void onRewardedVideoCompleted() {
        System.out.println("rewarded video completed");
    }

    public boolean showRewardedAd() {
        // Returns true when an ad was shown. Otherwise it starts loading one and returns false, so
        // the caller can try again later.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            return true;
        } else {
            loadRewardedVideoAd();
            return false;
        }
    }

    public void applyColors() {
        SharedPreferences sp = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Colors
        editor.putInt("backgroundColor", backgroundColorSelector.getColor());
        editor.putInt("textColor", textColorSelector.getColor());
        editor.putInt("specialTextColor", textColorSelector.getColor());
        // commit is synchronous, so a caller that reads the preferences after receiving the result
        // sees the new colours.
        editor.commit();
        System.out.println("Colors applied");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
