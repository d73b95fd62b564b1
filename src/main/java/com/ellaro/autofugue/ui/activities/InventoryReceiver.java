package com.ellaro.autofugue.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ellaro.autofugue.util.BytePermutation;

import unnamed.BillingManager;

final class InventoryReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    InventoryReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    static IntentFilter inventoryFilter() {
        return new IntentFilter(new String(BytePermutation.permute(BillingManager.INTENT_ACTION_BYTES)));
    }

    public final void onReceive(Context context, Intent intent) {
        activity.onInventoryUpdated(intent.getAction());
    }
}
