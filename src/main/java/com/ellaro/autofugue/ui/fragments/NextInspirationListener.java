/*
 * A click handler that forwards every click to the inspiration fragment's showNext, whichever view
 * was clicked.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class NextInspirationListener implements ClickFunc {
    NextInspirationListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Moves forward; PreviousInspirationListener is the matching step back.
        outer.showNext();
    }

    /**
     * Set once in the constructor.
     */
    final InspirationFragment outer;
}
