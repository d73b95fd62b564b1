package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

abstract class FileStorage implements StorageBackend {

	private String resolvePath(String fileName) {
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(getBaseDir());
		pathBuilder.append(File.separator);
		pathBuilder.append(fileName);
		return pathBuilder.toString();
	}

	/**
	 * Retrieves a {@link File} handle located at <i>fileName</i>. Performs no operations on the
	 * file system : the file name will be resolved against valid directories and returned.
	 */
	@Override
	public final File getFile(String fileName) {
		String path = resolvePath(fileName);
		File file = new File(path);
		return file;
	}

	@Override
	public final InputStream openInput(String fileName) throws FileNotFoundException {
		String path = resolvePath(fileName);
		FileInputStream inputStream = new FileInputStream(path);
		return inputStream;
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
		String path = resolvePath(fileName);
		FileOutputStream outputStream = new FileOutputStream(path);
		return outputStream;
	}

}
