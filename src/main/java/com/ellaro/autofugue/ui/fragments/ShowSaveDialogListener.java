package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class ShowSaveDialogListener implements ClickFunc {
    ShowSaveDialogListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    /**
     * Opens the fragment's tempo settings; no save dialog is shown here.
     */
    @Override
    public final void onClick(View view) {
        outer.showTempoSettings();
    }

    final PerformanceFragment outer;
}
