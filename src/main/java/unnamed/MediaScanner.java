package unnamed;

import com.ellaro.autofugue.util.Transformer;

import java.io.File;

/**
 * Utility class to trigger the Android media scanner to update the system.
 *
 */
public final class MediaScanner {

    /**
     * Shared stateless instance; apply scans each file and always returns null.
     */
    public static final Transformer<File[], Void> scanCallback = new MediaScanCallback();
}
