/*
 * Asks the Android media scanner to scan each given file by absolute path, making one scanFile
 * call per file with no MIME types and no listener, and always returns null.
 */
package unnamed;

import android.media.MediaScannerConnection;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.Transformer;

import java.io.File;

final class MediaScanCallback implements Transformer<File[], Void> {

    @Override
    public Void apply(File[] files) {
        for (File f : files) {
            MediaScannerConnection.scanFile(
                    AutoFugueApplication.getAppContext(),
                    new String[]{f.getAbsolutePath()},
                    null, null);
        }

        return null;
    }
}
