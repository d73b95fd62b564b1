/*
 * Click handler that asks the performance fragment to show its tempo settings; all the work
 * happens in showTempoSettings.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class TempoSettingsListener implements ClickFunc {
    TempoSettingsListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        outer.showTempoSettings();
    }

    final PerformanceFragment outer;
}
