package com.ellaro.autofugue.testing;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric drops AudioTrack.write(short[]); this passes the shorts on as little-endian bytes,
 * so the audio data listeners hear them.
 */
@Implements(AudioTrack.class)
public class AudioTrackShortsShadow extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		ByteBuffer b = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(data, offset, size);
		int w = native_write_byte(b.array(), 0, size * 2, format, blocking);
		return w < 0 ? w : w / 2;
	}
}
