package unnamed;

import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;

/**
 * Converts a raw recording into another format. init() runs before the first convert.
 */
public interface RecordingConverter {
    void init();

    void cleanUp();

    /**
     * @return whether the conversion was started; the listener gets the output file when done
     */
    boolean convert(File input, File output, ValueCallback listener);
}
