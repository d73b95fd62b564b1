/*
 * Reads or writes an entire file in one call through java.nio.file.Files, converting between bytes
 * and text with the TextEncoding's charset.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes whole text files.
 */
public final class TextFiles {

    private TextFiles() {
    }

    public static String read(final File file, final TextEncoding encoding) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), encoding.charset);
    }

    public static void write(final File file, final String text, final TextEncoding encoding) throws IOException {
        // Files.write without options creates the file or truncates an existing one.
        Files.write(file.toPath(), text.getBytes(encoding.charset));
    }
}
