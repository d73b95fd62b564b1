package com.ellaro.autofugue.ui.activities;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final View itemView;
    final StoreItemFragment fragment;

    ItemClickListener(StoreItemFragment fragment, View itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    public final void onClick(View view) {
        ((StoreActivity) fragment.getActivity()).playPauseClicked(itemView);
    }
}
