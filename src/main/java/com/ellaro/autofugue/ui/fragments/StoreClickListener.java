/*
 * Opens the store activity from the inspiration fragment, using the intent
 * StoreActivity.createIntent builds from the clicked view's context.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.ui.activities.StoreActivity;

final class StoreClickListener implements View.OnClickListener {
    StoreClickListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        outer.startActivity(StoreActivity.createIntent(view.getContext()));
    }

    final InspirationFragment outer;
}
