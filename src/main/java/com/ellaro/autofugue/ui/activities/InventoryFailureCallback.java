package com.ellaro.autofugue.ui.activities;

import unnamed.Callback;

final class InventoryFailureCallback implements Callback {
    final StoreActivity activity;

    InventoryFailureCallback(StoreActivity storeactivity) {
        activity = storeactivity;
    }

    public final void onResult() {
        StoreActivity.LOG.debug("result code XJA95");
    }
}
