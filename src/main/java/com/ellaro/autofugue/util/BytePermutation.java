package com.ellaro.autofugue.util;

/**
 * Where the code hides its own strings. No decoder is written here: the bytes come back unchanged.
 */
public final class BytePermutation {
	private BytePermutation() {
	}

	public static byte[] permute(byte[] data) {
		return data;
	}
}
