/*
 * A file backend rooted at the application's private files directory. It always reports itself
 * available, and its base path is looked up and logged on each call.
 */
package unnamed;

import com.ellaro.autofugue.AutoFugueApplication;

public class InternalStorage extends FileStorage {
	private static final Logger log = Logger.getLogger(InternalStorage.class);

	@Override
	public final boolean isAvailable() {
		// Internal storage is always available.
		return true;
	}

	@Override
	public final String getBaseDir() {
		String path = AutoFugueApplication.getAppContext().getFilesDir().getAbsolutePath();
		log.debug("getStorageDir=" + path);
		return path;
	}
}
