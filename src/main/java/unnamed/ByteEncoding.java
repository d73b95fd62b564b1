package unnamed;

import android.util.Base64;

/**
 * Printable Base64 text of binary data, and back.
 */
public final class ByteEncoding {

    private ByteEncoding() {
    }

    public static byte[] encode(final byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(final byte[] text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
