/*
 * A thin wrapper that forwards each call unchanged to its backend. isAvailable is package-private,
 * so only this package can query availability.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageAccess {

	final StorageBackend backend;

	StorageAccess(StorageBackend backend) {
		this.backend = backend;
	}

	public final File getFile(String fileName) {
		return backend.getFile(fileName);
	}

	final boolean isAvailable() {
		return backend.isAvailable();
	}

	public final InputStream openInput(String fileName) throws IOException {
		return backend.openInput(fileName);
	}

	public final OutputStream openOutput(String fileName) throws FileNotFoundException {
		return backend.openOutput(fileName);
	}

}
