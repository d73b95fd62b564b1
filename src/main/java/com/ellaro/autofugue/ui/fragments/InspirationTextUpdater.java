/*
 * Receives an inspiration value from a callback and shows its title in the inspiration fragment's
 * text view. The fragment is held only weakly, and the text changes only while that fragment is
 * still reachable, resumed and visible. A null value is logged and ignored.
 */
package com.ellaro.autofugue.ui.fragments;

import java.lang.ref.WeakReference;

import com.ellaro.autofugue.util.ValueCallback;

import unnamed.Inspiration;

/**
* A listener that updates text on an inspiration fragment
*/
final class InspirationTextUpdater implements ValueCallback {
    /** Target fragment to be updated (weak reference) */
    final WeakReference fragmentRef;

    InspirationTextUpdater(final InspirationFragment inspirationFragment) {
        // A weak reference lets the fragment be garbage collected even while this callback object
        // is still held elsewhere.
        fragmentRef = new WeakReference<>(inspirationFragment);
    }

    @Override
    public final void accept(final Object value) {
        final Inspiration inspiration = (Inspiration) value;
        if (inspiration == null) {
            InspirationFragment.LOG.info("null inspiration received, not updating text");
        } else {
            final InspirationFragment inspirationFragment = (InspirationFragment) fragmentRef.get();
            if (inspirationFragment != null && inspirationFragment.isResumed() && inspirationFragment.isVisible()) {
                inspirationFragment.inspirationText.setText(inspiration.getTitle());
            }
        }
    }
}
