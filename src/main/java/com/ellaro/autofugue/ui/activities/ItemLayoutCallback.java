package com.ellaro.autofugue.ui.activities;

import com.ellaro.autofugue.R;

import unnamed.Callback;

final class ItemLayoutCallback implements Callback {
    final StoreActivity activity;
    private final int[] layoutIds;

    ItemLayoutCallback(StoreActivity storeactivity, int[] statusWrapperLayoutIds) {
        activity = storeactivity;
        layoutIds = statusWrapperLayoutIds;
    }

    // Swaps the hidden and shown layouts so the owned layout is displayed.
    public final void onResult() {
        layoutIds[0] = R.id.buy_wrapper;
        layoutIds[1] = R.id.owned_text;
    }
}
