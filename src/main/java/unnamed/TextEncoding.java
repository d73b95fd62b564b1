package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets that text files are read and written in.
 */
public enum TextEncoding {
    DEFAULT(StandardCharsets.UTF_8);

    final Charset charset;

    TextEncoding(final Charset charset) {
        this.charset = charset;
    }
}
