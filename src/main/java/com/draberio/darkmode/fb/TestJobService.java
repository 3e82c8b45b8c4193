package com.draberio.darkmode.fb;

import android.app.UiModeManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The free build's timed switch-off, scheduled by GlobalDarkModeMain._startForegroundService:
 * night mode goes off and the notification service stops.
 */
public class TestJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        UiModeManager uim = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // If getSystemService gives null, night mode is left as it is and only the service is
        // stopped.
        if (uim != null) {
            uim.setNightMode(UiModeManager.MODE_NIGHT_NO);
        }
        stopService(new Intent(getApplicationContext(), ForegroundService.class));
        // The work is done at once, so nothing is left running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
