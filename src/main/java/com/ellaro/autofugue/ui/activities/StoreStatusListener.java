package com.ellaro.autofugue.ui.activities;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.CompletionCallback;

final class StoreStatusListener implements CompletionCallback {
    final StoreActivity activity;

    StoreStatusListener(StoreActivity activity) {
        this.activity = activity;
    }

    public final void onCompleted() {
        activity.demoSeekBar.setProgress(0);
        activity.playButton.setImageResource(R.drawable.play);
        activity.playing = false;
    }
}
