package com.ellaro.autofugue.ui.activities;

import android.view.View;

import unnamed.ProductInfo;

final class BuyTextClickListener implements View.OnClickListener {
    final StoreActivity activity;

    BuyTextClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        ProductInfo item = activity.getSelectedItem();

        if (activity.inventoryManager.enabled) {
            activity.inventoryManager.addPurchasedSku(item.sku);
            activity.inventoryManager.updateCache();
        } else {
            activity.inventoryManager.getHelper().launchPurchaseFlow(activity, item.sku, "inapp", new PurchaseResultListener(activity, item), "");
        }
    }
}
