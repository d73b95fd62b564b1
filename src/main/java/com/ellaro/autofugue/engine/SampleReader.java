package com.ellaro.autofugue.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a drum sample: a RIFF WAV file of 16-bit little-endian mono PCM at 22050 Hz, as floats
 * from -1 to 1. open() reads the header up to the sample data, so the length is known first.
 */
final class SampleReader {
	private final long length;

	private SampleReader(long length) {
		this.length = length;
	}

	static SampleReader open(InputStream in) throws IOException, EngineException {
		DataInputStream data = new DataInputStream(in);
		byte[] id = new byte[4];
		data.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) {
			throw new EngineException("Not a RIFF WAV sample");
		}
		data.skipBytes(8);
		for (;;) {
			data.readFully(id);
			int size = Integer.reverseBytes(data.readInt());
			String chunk = new String(id, "US-ASCII");
			if ("fmt ".equals(chunk)) {
				short format = Short.reverseBytes(data.readShort());
				short channels = Short.reverseBytes(data.readShort());
				int rate = Integer.reverseBytes(data.readInt());
				data.skipBytes(6);
				short bits = Short.reverseBytes(data.readShort());
				if (format != 1 || channels != 1 || bits != 16 || rate != EngineSettings.getInstance().getSampleRate()) {
					throw new EngineException("Unsupported sample format");
				}
				data.skipBytes(size - 16);
			} else if ("data".equals(chunk)) {
				return new SampleReader(size / 2);
			} else {
				data.skipBytes(size);
			}
		}
	}

	long length() {
		return length;
	}

	void read(float[] dst, int off, int count, InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		for (int i = 0; i < count; i++) {
			dst[off + i] = Short.reverseBytes(data.readShort()) / 32767f;
		}
	}
}
