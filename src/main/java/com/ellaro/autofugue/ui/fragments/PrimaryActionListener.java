package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class PrimaryActionListener implements ClickFunc {
    PrimaryActionListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Moves forward; SecondaryActionListener is the matching step back.
        outer.showNext();
    }

    final InspirationFragment outer;
}
