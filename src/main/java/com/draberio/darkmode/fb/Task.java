package com.draberio.darkmode.fb;

import java.util.TimerTask;

/**
 * Fires once the colour bars have rested for PREVIEW_CHECK_DELAY and reloads the preview.
 */
public class Task extends TimerTask {

    ColorConfigActivity activity;

    public Task(ColorConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs on the Timer's thread, not the UI thread.
        activity.reloadPreview();
    }
}
