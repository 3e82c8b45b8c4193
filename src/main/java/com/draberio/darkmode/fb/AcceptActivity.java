/*
 * Shows a privacy policy acceptance screen once, before the main screen. On create it reads an
 * acceptance flag from the app's shared preferences. If the flag is set, it launches
 * GlobalDarkModeMain at once. Otherwise it inflates the layout, colours the status bar and builds
 * a policy text with a link in it. Tapping the accept image stores the flag and an install
 * timestamp, then launches the same next screen.
 */
package com.draberio.darkmode.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class AcceptActivity extends AppCompatActivity {

    static Handler handler;
    ImageView acceptIV;
    TextView acceptTextTV;
    WebView privacyPolicyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sp = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        // A missing key reads as false, so a fresh install always shows the acceptance screen.
        boolean policyAccepted = sp.getBoolean("policyAccepted062019", false);
        if (policyAccepted) {
            gotoNextWindow();
        } else {
            setContentView(R.layout.activity_accept);

            Window window = this.getWindow();
            // The translucent flag must be cleared and bar backgrounds drawn by the window, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.myblack));

            handler = new Handler();

            acceptIV = findViewById(R.id.acceptIV);
            acceptIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.putBoolean("policyAccepted062019", true);
                    // Seconds since the epoch, by integer division: for example, 5,250 ms becomes
                    // 5 s.
                    long sec = System.currentTimeMillis() / 1000;
                    editor.putLong("installDateNew", sec);
                    System.out.println("Setting lastStart to " + sec);
                    // commit writes synchronously, so the flag is stored before the next screen
                    // starts.
                    editor.commit();
                    gotoNextWindow();
                }
            });

            acceptTextTV = findViewById(R.id.acceptTextTV);
            // The placeholder is replaced by an anchor whose href uses the package name as its
            // scheme, so a tap is routed to whatever handles that scheme.
            String text = getResources().getString(R.string.acceptText).replace("#privacypolicy#", "<a href=\"" + getApplicationContext().getPackageName() + "://test/\">" + getResources().getString(R.string.privacypolicy) + "</a>");
            Spanned spanned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Flag 0 is the legacy parsing mode; versions before N only have the one-argument
                // form.
                spanned = Html.fromHtml(text, 0);
            } else {
                spanned = Html.fromHtml(text);
            }
            acceptTextTV.setText(spanned);
            // Without LinkMovementMethod the anchor would be drawn but would not react to taps.
            acceptTextTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void gotoNextWindow() {
        // This activity is not finished here, so it stays on the back stack below the next one.
        Intent intent = new Intent(getBaseContext(), GlobalDarkModeMain.class);
        startActivity(intent);
    }
}
