/*
 * The contract for a store of named files. It covers a File handle, an availability check, and
 * input and output streams, each resolved by the implementation.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StorageBackend {
	public File getFile(String fileName);

	public boolean isAvailable();

	public InputStream openInput(String fileName) throws IOException;

	public OutputStream openOutput(String fileName) throws FileNotFoundException;
}
