/*
 * Holds the playback buffer size and the byte-to-time conversion for mono 16-bit PCM audio at
 * 22050 Hz.
 */
package com.ellaro.autofugue;

import android.media.AudioFormat;
import android.media.AudioTrack;

public final class AudioBuffer {
	// Mono 16-bit PCM at 22050 Hz
	public static final int bufferSize =
			AudioTrack.getMinBufferSize(
					22050
					, AudioFormat.CHANNEL_OUT_MONO
					, AudioFormat.ENCODING_PCM_16BIT
			);
	
	
	/**
	 * Each sample is two bytes, so 44100 bytes give 1000*44100/2/22050 = 1000 ms; multiplying by
	 * 1000 first keeps millisecond precision.
	 */
	public static long bytesToMillis(long bytes) {
		return (1000 * bytes) / 2 / 22050;
	}
}
