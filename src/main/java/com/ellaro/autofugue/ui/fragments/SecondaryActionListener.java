package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class SecondaryActionListener implements ClickFunc {
    SecondaryActionListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Moves back; PrimaryActionListener is the matching step forward.
        outer.showPrevious();
    }

    final InspirationFragment outer;
}
