/*
 * Switches the system-wide night mode through UiModeManager and keeps a ForegroundService running
 * while it is on. In free builds (BuildConfig.PRO false), turning it on goes through a dialog, a
 * 5-second Timer and a rewarded video ad. The mode is toggled only after onRewarded has set
 * rewardGiven and onRewardedVideoAdClosed then runs, or right away when no ad has loaded. Turning
 * it on also schedules TestJobService. Turning it off stops the service through the static
 * serviceIntent. Launching with the "disable" extra turns the mode off and finishes.
 */
package com.draberio.darkmode.fb;

import android.app.UiModeManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Timer;
import java.util.TimerTask;

public class GlobalDarkModeMain extends AppCompatActivity implements RewardedVideoAdListener {

    public ImageView darkModeToggleButton;
    /**
     * Shares the click handler with darkModeToggleButton, but updateToggleButton only changes the
     * primary button's image.
     */
    public ImageView darkModeToggleButtonAlternative;

    /**
     * Stays null when the package is not installed, which startInstagramIfNecessary checks before
     * launching.
     */
    Intent instagramIntent;

    /**
     * Static so a later instance, such as one started with the "disable" extra, can stop the
     * service an earlier instance started; it stays null until the first start in this process.
     */
    static Intent serviceIntent;

    ProgressBar darkModeLoadProgress;

    /**
     * Built once and never scheduled itself; its run is called from a Timer thread, so the UI work
     * inside is posted through the main-thread handler.
     */
    TimerTask myTimerTask;

    RewardedVideoAd mRewardedVideoAd;

    /**
     * Set by onRewarded, then read and cleared in onRewardedVideoAdClosed; showRewardedAd clears
     * it before each show so an earlier reward cannot enable the mode.
     */
    boolean rewardGiven = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_dark_mode_main);

        System.out.println("GlobalDarkModeMain onCreate");

        // The listener is attached before the first load so every ad callback reaches this
        // activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // launch intent for Instagram, if installed
        instagramIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");

        darkModeToggleButton = findViewById(R.id.darkModeToggleButton);
        darkModeToggleButtonAlternative = findViewById(R.id.darkModeToggleButtonAlternative);
        ImageView questionMarkIV = findViewById(R.id.questionMarkIV);
        questionMarkIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MenuActivity.class);
                startActivity(intent);
            }
        });

        ImageView web = findViewById(R.id.startWebVersionButton);

        darkModeLoadProgress = findViewById(R.id.darkModeLoadProgress);
        // Stays hidden until the user confirms the dialog, then shows during the 5-second wait.
        darkModeLoadProgress.setVisibility(View.INVISIBLE);


        // set initial state
        updateToggleButton();

        // create timer task
        final Handler handler = new Handler();
        myTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Show the ad (if it's ready)
                        darkModeLoadProgress.setVisibility(View.INVISIBLE);
                        // If no ad has loaded by the end of the wait, the mode is toggled at once
                        // without a reward.
                        if(mRewardedVideoAd.isLoaded()){
                            showRewardedAd();
                        }
                        else {
                            toggleNightMode();
                            updateToggleButton();
                        }
                    }
                });
            }
        };

        // dark mode toggle button action
        darkModeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButtonClicked();
            }
        });
        darkModeToggleButtonAlternative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButtonClicked();
            }
        });

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }
        });

        // finish() does not end this method, so the check below still runs; it sees the mode off
        // and stops the service again if serviceIntent is set.
        if(getIntent().getBooleanExtra("disable", false)){
            setNightMode(false);
            finish();
        }

        // Brings the service in line with the current system mode each time the activity is
        // created.
        if(isNightModeOn()){
            serviceIntent = new Intent(getApplicationContext(), ForegroundService.class);
            _startForegroundService(serviceIntent);
        }
        else {
            if(serviceIntent != null) {
                stopService(serviceIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Returns true only for MODE_NIGHT_YES; MODE_NIGHT_AUTO or a missing UiModeManager count as
     * off.
     */
    boolean isNightModeOn() {
        UiModeManager uim = (UiModeManager)getSystemService(UI_MODE_SERVICE);
        if(uim != null && uim.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Turning off also stops the service, but turning on here starts nothing; toggleNightMode
     * handles that. The button image is refreshed even when the UiModeManager is missing.
     */
    void setNightMode(boolean on) {
        UiModeManager uim = (UiModeManager)getSystemService(UI_MODE_SERVICE);
        if(uim != null) {
            if(on) {
                uim.setNightMode(UiModeManager.MODE_NIGHT_YES);
            }
            else {
                uim.setNightMode(UiModeManager.MODE_NIGHT_NO);
                if(serviceIntent != null) {
                    stopService(serviceIntent);
                }
            }
        }
        updateToggleButton();
    }

    /**
     * The mode must be set to YES before startInstagramIfNecessary, because that method only
     * launches when isNightModeOn already reports true; it does nothing without a UiModeManager.
     */
    void toggleNightMode() {
        UiModeManager uim = (UiModeManager)getSystemService(UI_MODE_SERVICE);
        if(uim != null) {
            if (isNightModeOn()) {
                setNightMode(false);
            } else {
                uim.setNightMode(UiModeManager.MODE_NIGHT_YES);
                startInstagramIfNecessary();
                serviceIntent = new Intent(getApplicationContext(), ForegroundService.class);
                _startForegroundService(serviceIntent);
            }
        }
    }

    public void updateToggleButton() {
        if(isNightModeOn()) {
            darkModeToggleButton.setImageResource(R.drawable.dark_mode_on);
        }
        else {
            darkModeToggleButton.setImageResource(R.drawable.dark_mode_off);
        }
    }

    public void startInstagramIfNecessary() {
        if(instagramIntent != null && isNightModeOn()) {
            startActivity(instagramIntent);
        }
    }

    /**
     * Acts only in free builds: it starts the service and schedules TestJobService with job id 0.
     * The job runs no sooner than MainActivity.DISABLE_DARK_MODE_TIMER milliseconds and no later
     * than twice that. Scheduling again with the same id replaces the pending job, so each
     * activation restarts the delay.
     */
    public void _startForegroundService(Intent serviceIntent) {
        // explicitely start a new service
        if(!BuildConfig.PRO && serviceIntent != null){
            startService(serviceIntent);
            ComponentName serviceName = new ComponentName(getApplicationContext(), TestJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setMinimumLatency(MainActivity.DISABLE_DARK_MODE_TIMER);
            builder.setOverrideDeadline(MainActivity.DISABLE_DARK_MODE_TIMER*2);
            JobScheduler jobScheduler = getApplicationContext().getSystemService(JobScheduler.class);

            jobScheduler.schedule(builder.build());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // reward-ad stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRewarded(RewardItem reward) {
        System.out.println("onRewarded");
        rewardGiven = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("onRewardedVideoAdLeftApplication");
    }

    /**
     * Nothing to do here: isLoaded stays false, so the timer path toggles without an ad.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * Called on creation, after every close, and whenever showRewardedAd finds no ad ready.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        System.out.println("onRewardedVideoAdClosed");

        // Closing the ad before earning the reward leaves the mode unchanged; an ad is loaded
        // again in either case for the next activation.
        if (rewardGiven) {
            toggleNightMode();
            updateToggleButton();
            rewardGiven = false;
        }
        loadRewardedVideoAd();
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
        // called when the video is completed.
        System.out.println("rewarded video completed");
    }

    /**
     * Returns true when an ad was shown; otherwise it starts a new load and returns false.
     */
    public boolean showRewardedAd() {
        if (mRewardedVideoAd.isLoaded()) {
            rewardGiven = false;
            mRewardedVideoAd.show();
            return true;
        }
        else {
            loadRewardedVideoAd();
            return false;
        }
    }


    /**
     * PRO builds toggle directly. Free builds turn the mode off at once, but turning it on needs
     * the dialog and ad flow.
     */
    public void toggleButtonClicked() {
        // to display ads give a reward to the user
        if(BuildConfig.PRO){
            toggleNightMode();
            updateToggleButton();
        }
        else {
            // check if night mode is on
            if (isNightModeOn()) {
                // toggle it off
                toggleNightMode();
                updateToggleButton();
            } else {
                // show dialog to enable

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Activate?");
                alertDialogBuilder.setMessage("To activate dark mode, watch a short ad. You need to reactivate after 6 hours in this free version.");
                alertDialogBuilder.setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        System.out.println("Yes clicked.");
                        // Each confirmation gets its own Timer; the 5000 ms delay gives the ad
                        // time to finish loading while the spinner shows.
                        Timer myTimer = new Timer();
                        darkModeLoadProgress.setVisibility(View.VISIBLE);
                        // a TimerTask can only be scheduled once, so wrap it in a fresh one
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                myTimerTask.run();
                            }
                        }, 5000);
                    }
                });
                alertDialogBuilder.setNegativeButton("No.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        System.out.println("No clicked.");
                    }
                });

                alertDialogBuilder.setNeutralButton("Buy PRO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        System.out.println("Buy-Pro clicked");
                        // Opens the store page for this package name plus ".pro"; for example,
                        // "a.b" becomes "...details?id=a.b.pro".
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + ".pro")));
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        }
    }
}
