/*
 * Dialog button handler for the performance fragment; its onClick has an empty body, so pressing
 * that button runs no code here.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.DialogInterface;

final class CancelSaveListener implements DialogInterface.OnClickListener {
    CancelSaveListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}

    final PerformanceFragment outer;
}
