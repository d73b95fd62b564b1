package com.ellaro.autofugue.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;

import com.ellaro.autofugue.R;

import unnamed.ProductInfo;
import unnamed.ToastUtil;

public final class StorePagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    final StoreActivity activity;

    public StorePagerAdapter(StoreActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        ProductInfo item = (ProductInfo) activity.inventoryManager.getProducts().get(position);
        if (item == null) {
            StoreActivity.LOG.error("Got back a null sausage for item at position " + position);
            ToastUtil.showToast(activity, activity.getString(R.string.inventory_error_cannot_show_item) + position);
            return new Fragment();
        } else {
            StoreActivity.LOG.verbose("Creating new fragment at position " + position + " for SKU " + item.sku);
            return StoreItemFragment.newInstance(item.sku);
        }
    }

    @Override
    public final int getCount() {
        return activity.inventoryManager.getProducts().size();
    }
}
