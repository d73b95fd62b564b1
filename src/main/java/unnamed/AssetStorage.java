/*
 * A read-only storage backend over the app's packaged assets. Only opening an input stream is
 * supported, and it is served by the application's AssetManager. Asking for a File handle or an
 * output stream throws UnsupportedOperationException.
 */
package unnamed;

import android.content.res.AssetManager;

import com.ellaro.autofugue.AutoFugueApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetStorage implements StorageBackend {

	/**
	 * Fetched once from the application context, so that context must exist before this backend is
	 * constructed.
	 */
	final AssetManager assets;

	AssetStorage() {
		assets = AutoFugueApplication.getAppContext().getAssets();
	}

	@Override
	public final File getFile(String fileName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isAvailable() {
		// Packaged assets need no mount check, so this backend is always reported usable.
		return true;
	}

	@Override
	public final InputStream openInput(String fileName) throws IOException {
		return assets.open(fileName);
	}

	@Override
	public final OutputStream openOutput(String fileName) {
		throw new UnsupportedOperationException();
	}

}
