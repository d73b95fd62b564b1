package com.ellaro.autofugue.ui.activities;

import com.ellaro.autofugue.util.ValueCallback;

final class StoreProgressListener implements ValueCallback {
    final StoreActivity activity;

    StoreProgressListener(StoreActivity activity) {
        this.activity = activity;
    }

    public final void accept(Object obj) {
        activity.demoSeekBar.setProgress((Integer) obj);
    }
}
