/*
 * Save button handler of the performance fragment's dialog: the audio engine saves the track under
 * the title typed in the EditText, then the main activity is notified.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

final class SaveTrackListener implements DialogInterface.OnClickListener {
    SaveTrackListener(PerformanceFragment fragment, EditText editText) {
        outer = fragment;
        titleInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read when pressed and passed on unchecked, so empty text is saved as is.
        String t = titleInput.getText().toString();
        PerformanceFragment.log.debug("save track chosen. title=" + t);
        outer.audioEngine.saveTrack(t);
        PerformanceFragment.notifyMainActivity(outer);
    }

    final PerformanceFragment outer;
    private final EditText titleInput;
}
