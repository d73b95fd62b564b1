package com.ellaro.autofugue.util;

import android.widget.SeekBar;

import unnamed.PlayerController;
import unnamed.PlayerFactory;
import unnamed.TrackSource;

/**
 * Plays one track source at a time through a PlayerController and keeps a seek bar in step: the
 * bar follows playback, returns to 0 at the end, and dragging it seeks. Every call is safe before
 * the first bind and after release.
 */
public class PlaybackSeekController {
	private TrackSource source;
	private PlayerController controller;
	private SeekBar seekBar;

	public void bind(TrackSource source, final SeekBar seekBar, PlayerFactory factory) {
		release();
		this.source = source;
		this.seekBar = seekBar;
		seekBar.setProgress(0);
		controller = new PlayerController(source, factory, new CompletionCallback() {
			@Override
			public void onCompleted() {
				seekBar.setProgress(0);
			}
		}, new ValueCallback<Integer>() {
			@Override
			public void accept(Integer percent) {
				seekBar.setProgress(percent);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int percent, boolean fromUser) {
				if (fromUser && controller != null) {
					controller.seek(percent);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	public void togglePlayback() {
		if (controller == null) {
			return;
		}
		if (controller.isPlaying()) {
			controller.pause();
		} else {
			controller.play();
		}
	}

	public void pause() {
		if (controller != null) {
			controller.pause();
		}
	}

	/** Pauses and rewinds the player and its bar. */
	public void stop() {
		if (controller != null) {
			controller.pause();
			controller.seek(0);
			seekBar.setProgress(0);
		}
	}

	public void release() {
		if (controller != null) {
			controller.release();
			controller = null;
		}
	}

	/** The bound source, also after release. */
	public TrackSource getSource() {
		return source;
	}
}
