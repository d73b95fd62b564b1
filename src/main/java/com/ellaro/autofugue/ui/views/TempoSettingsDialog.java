/*
 * Builds a tempo dialog in code: a label over a slider whose progress is the tempo minus MIN_BPM;
 * only the positive button passes the chosen tempo back to the controls.
 */
package com.ellaro.autofugue.ui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.engine.PlayerControls;

/**
 * Shows the engine's tempo on a slider; confirming sets the chosen tempo.
 */
public class TempoSettingsDialog {
	static final int MIN_BPM = 60;
	static final int MAX_BPM = 180;

	private final Activity activity;

	public TempoSettingsDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(final PlayerControls controls) {
		final TextView label = new TextView(activity);
		final SeekBar slider = new SeekBar(activity);
		// Progress 0 to 120 covers 60 to 180 bpm.
		slider.setMax(MAX_BPM - MIN_BPM);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				label.setText(activity.getString(R.string.bpm, MIN_BPM + progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// A tempo of 100 gives progress 40; tempos outside the range clamp to 0 or 120.
		slider.setProgress(controls.getTempo() - MIN_BPM);
		// Needed because a tempo of 60 leaves progress at 0, so the listener never fires.
		label.setText(activity.getString(R.string.bpm, MIN_BPM + slider.getProgress()));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(label);
		layout.addView(slider);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.tempo)
				.setView(layout)
				.setPositiveButton(R.string.set_tempo, (dialog, which) -> controls.setTempo(MIN_BPM + slider.getProgress()))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
