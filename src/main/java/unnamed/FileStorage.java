package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

abstract class FileStorage implements StorageBackend {

	private String resolvePath(String fileName) {
		return getBaseDir() + File.separator + fileName;
	}

	/**
	 * Retrieves a {@link File} handle located at <i>fileName</i>. Performs no operations on the
	 * file system : the file name will be resolved against valid directories and returned.
	 */
	@Override
	public final File getFile(String fileName) {
		return new File(resolvePath(fileName));
	}

	@Override
	public final InputStream openInput(String fileName) throws FileNotFoundException {
		return new FileInputStream(resolvePath(fileName));
	}

	public abstract String getBaseDir();

	/**
	 * Returns an output stream to a file located at <i>fileName</i>, resolved against the base
	 * directory. The file is created if necessary; its directories must already exist.
	 * PRECONDITION: caller has performed a isAvailable() check
	 * 
	 * @return A {@link FileOutputStream} to the corresponding file
	 */
	@Override
	public final OutputStream openOutput(String fileName) throws FileNotFoundException {
		return new FileOutputStream(resolvePath(fileName));
	}

}
