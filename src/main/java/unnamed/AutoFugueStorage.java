/*
 * An external-storage backend whose base directory is an "AutoFugue" folder under the external
 * storage root. The folder is made at construction if it is missing; mkdir creates one level only,
 * and its result is ignored.
 */
package unnamed;

import java.io.File;

public final class AutoFugueStorage extends ExternalStorage {
	private final String folderName;
	private final File folder;

	AutoFugueStorage() {
		folderName = "AutoFugue";
		// This calls the override below, so the path is the subfolder rather than the storage
		// root.
		String path = getBaseDir();
		folder = new File(path);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	@Override
	public final String getBaseDir() {
		String path = new File(super.getBaseDir(), "AutoFugue").getAbsolutePath();
		return path;
	}
}
