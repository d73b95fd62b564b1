package com.ellaro.autofugue.ui.activities;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final View itemView;
    final StoreItemFragment fragment;

    ItemClickListener(StoreItemFragment storeitemfragment, View itemViewRef) {
        fragment = storeitemfragment;
        itemView = itemViewRef;
    }

    public final void onClick(View view) {
        ((StoreActivity) fragment.getActivity()).playPauseClicked(itemView);
    }
}
