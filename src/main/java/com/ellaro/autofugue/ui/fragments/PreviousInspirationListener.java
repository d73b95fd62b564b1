/*
 * A click handler that forwards every click to the inspiration fragment's showPrevious, whichever
 * view was clicked.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class PreviousInspirationListener implements ClickFunc {
    PreviousInspirationListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Moves back; NextInspirationListener is the matching step forward.
        outer.showPrevious();
    }

    /**
     * Set once in the constructor.
     */
    final InspirationFragment outer;
}
