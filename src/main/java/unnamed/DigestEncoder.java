/*
 * Turns each digest byte into two hex digits and returns ASCII bytes twice the input length.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Lower-case hex text of a digest.
 */
public final class DigestEncoder {

    private DigestEncoder() {
    }

    public static byte[] encode(final byte[] digest) {
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking keeps a negative byte positive, so -1 becomes "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
