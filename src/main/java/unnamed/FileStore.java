package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import com.ellaro.autofugue.util.DefaultLoggerProvider;
import com.ellaro.autofugue.util.Logger;

public class FileStore {
	private static final Logger log = new DefaultLoggerProvider().create(FileStore.class);

	public final StorageAccess storage;

	public FileStore(final StorageBackend backend) {
		this.storage = new StorageAccess(backend);
	}

	/**
	 * Returns a Serializable object from the specified <i>fileName</i>.
	 * 
	 * @param fileName
	 * @param type
	 *            The type of the Serializable object
	 * @return The Serializable object, or null if any error occurs
	 */
	public final Serializable readObject(final String fileName, final Class type) {
		Serializable object = null;
		if (storage.isAvailable()) {
			ObjectInputStream input = null;
			try {
				StorageAccess access = storage;
				final InputStream byteStream = access.openInput(fileName);
				InputStream buffered = byteStream;
				try {
					input = new ObjectInputStream(buffered);
				} finally {
					// An empty or corrupted header throws here, before input can close the file.
					if (input == null) byteStream.close();
				}
				final Object someObject = input.readObject();
				input.close();
				if (someObject == null) {
					log.debug("Object is null");
				}
				else if (type.isAssignableFrom(someObject.getClass())) {
					object = (Serializable) type.cast(someObject);
				}
				else {
					log.debug("Object is not the correct class. object=" + someObject.getClass());
				}
			}
			catch (FileNotFoundException exception) {
				log.info("Could not find file on disk, fileName=" + fileName);
			}
			catch (final Exception exception) {
				log.errorWithThrowable("Error getting object", exception);
			}
			finally {
				if (input != null) {
					try {
						input.close();
					}
					catch (final IOException exception) {
						log.errorWithThrowable("Error getting object", exception);
					}
				}
			}
		}
		else {
			log.info("Read failed, storage is unavailable");
		}
		return object;
	}

	private static void copyStream(StorageAccess inputStore, String inputName,
			StorageAccess outputStore, String outputName) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = inputStore.openInput(inputName);
			outputStream = outputStore.openOutput(outputName);
			final byte buffer[] = new byte[1024];
			do {
				final int amountRead = inputStream.read(buffer);
				if (amountRead < 0) {
					break;
				}
				outputStream.write(buffer, 0, amountRead);
			} while (true);
		}
		finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Copies a file from another store into this one.
	 * 
	 * @param input
	 *            Store to copy from
	 * @param inputFilename
	 *            Input file name relative to the input store
	 * @param outputfileName
	 *            Output file name relative to this store
	 * 
	 * @return True if successful, false otherwise
	 * 
	 */
	public final boolean copyFile(final FileStore input,
			final String inputFilename,
			final String outputfileName) {
		boolean result = true;
		if (input.storage.isAvailable() && storage.isAvailable()) {
			log.info("Copying file. input=" + inputFilename + " output=" + outputfileName);
			try {
				copyStream(input.storage, inputFilename, storage, outputfileName);
			}
			catch (final Exception exception) {
				log.errorWithThrowable("Error copying file", exception);
				result = false;
			}
		}
		else {
			log.info("Copy failed, storage is unavailable");
			result = false;
		}
		return result;
	}

	/**
	 * Delete the file specified by <i>fileName</i> if it exists.
	 * 
	 * @param fileName
	 * @return True if successful, false otherwise
	 */
	public final boolean deleteFile(final String fileName) {
		boolean result = false;
		if (storage.isAvailable()) {
			log.info("Deleting file. fileName=" + fileName);
			File file = storage.getFile(fileName);
			if (file.getParentFile().exists()) {
				if (file.exists()) {
					if (file.delete()) {
						result = true;
					}
					else {
						log.error("Failed to delete file");
					}
				}
				else {
					log.debug("File does not exist");
					result = true;
				}
			}
			else {
				log.debug("Parent file does not exist");
			}

		}
		else {
			log.info("Delete failed, storage is unavailable");
		}
		return result;

	}

	/**
	 * Creates a new file specified by <i>fileName</i> and checks that it is writeable.
	 * 
	 * @param fileName
	 *            The name relative to the storage
	 * @return True if successful, false otherwise
	 */
	public final boolean createFile(final String fileName) {
		boolean result = false;
		if (!storage.isAvailable()) {
			log.info("Create failed, storage is unavailable");
		}
		else {
			log.info("Creating file. fileName=" + fileName);
			final File file = storage.getFile(fileName);
			try {
				if (file.createNewFile()) {
					if (!file.canWrite()) {
						log.error("File is not writeable");
					}
					else {
						result = true;
					}
				}
				else {
					log.error("Could not create new file");
				}
			}
			catch (IOException exception) {
				log.errorWithThrowable("Error creating new file", exception);
			}
		}
		return result;
	}

	/**
	 * Serializes <i>object</i> to the file specified by <i>fileName</i>.
	 */
	public final boolean writeObject(final String fileName, final Serializable object) {
		log.debug("Writing object to disk at file=" + fileName);
		boolean successful = false;
		if (storage.isAvailable()) {
			ObjectOutputStream serializer = null;
			try {
				StorageAccess access = storage;
				OutputStream byteStream = access.openOutput(fileName);
				OutputStream buffered = byteStream;
				serializer = new ObjectOutputStream(buffered);
				serializer.writeObject(object);
				serializer.close();
				successful = true;
			}
			catch (final IOException exception) {
				log.errorWithThrowable("Error writing object", exception);
			}
			finally {
				if (serializer != null) {
					try {
						serializer.close();
					}
					catch (final IOException exception) {
						log.errorWithThrowable("Error writing object", exception);
					}
				}
			}
		}
		else {
			log.info("Write failed, storage is unavailable");
		}
		return successful;
	}

	/**
	 * Opens a buffered data output stream to the file specified by <i>fileName</i>
	 */
	public final DataOutputStream openDataOutput(String fileName) {
		DataOutputStream outputStream = null;
		if (!storage.isAvailable()) {
			log.info("Data output stream failed, storage is unavailable");
		}
		else {
			try {
				StorageAccess access = storage;
				OutputStream byteStream = access.openOutput(fileName);
				OutputStream buffered = new BufferedOutputStream(byteStream);
				outputStream = new DataOutputStream(buffered);
			}
			catch (final IOException exception) {
				log.errorWithThrowable("Error creating file output stream", exception);
			}
		}
		return outputStream;
	}
}
