/*
 * A file backend rooted at the external storage directory. It is usable only while the platform
 * reports the media state as mounted.
 */
package unnamed;

import android.os.Environment;

public class ExternalStorage extends FileStorage {

	private static final Logger log = Logger.getLogger(ExternalStorage.class);

	@Override
	public final boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		boolean externalStorageAvailable = false;
		// Only MEDIA_MOUNTED counts as usable, so a read-only mount or a removed card returns
		// false and logs a warning.
		final boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
		if (mounted) {
			externalStorageAvailable = true;
		}
		else {
			log.warn("External storage is unavailable");
		}

		return externalStorageAvailable;
	}

	@Override
	public String getBaseDir() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path;
	}
}
