/*
 * Handles a click in the inspiration fragment by building an intent for the about activity from
 * the clicked view's context and starting it through the fragment.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.ellaro.autofugue.ui.activities.AboutActivity;

final class AboutClickListener implements View.OnClickListener {
    AboutClickListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        outer.startActivity(new Intent(view.getContext(), AboutActivity.class));
    }

    final InspirationFragment outer;
}
