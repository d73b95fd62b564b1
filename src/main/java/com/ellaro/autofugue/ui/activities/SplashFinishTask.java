package com.ellaro.autofugue.ui.activities;

import android.content.Intent;

final class SplashFinishTask implements Runnable {
    private final SplashActivity activity;

    SplashFinishTask(SplashActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.isFinishing()) {
            SplashActivity.LOG.debug("Already finishing, not launching next Activity");
        } else {
            SplashActivity.LOG.info("Splash screen done, moving to next Activity.");
            activity.startActivity(new Intent(activity, SplashActivity.nextActivity));
            activity.finish();
        }
    }
}
