package com.ellaro.autofugue.ui.activities;

import unnamed.Analytics;
import unnamed.BillingOutcome;
import unnamed.ProductInfo;
import unnamed.Purchase;
import unnamed.PurchaseListener;

final class PurchaseResultListener implements PurchaseListener {
    final StoreActivity activity;
    private final ProductInfo purchasedItem;

    PurchaseResultListener(StoreActivity activity, ProductInfo productInfo) {
        this.activity = activity;
        purchasedItem = productInfo;
    }

    public final void onPurchaseResult(BillingOutcome result, Purchase purchase) {
        if (result.isFailure()) {
            StoreActivity.LOG.warn("Purchase failed: " + result.getMessage());
            return;
        }

        StoreActivity.LOG.verbose("purchase json: " + purchase.getJson());
        Analytics.INSTANCE.storeEvents.onPurchase(purchasedItem);
        activity.inventoryManager.updateCache();
    }
}
