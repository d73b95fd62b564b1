/*
 * Supplies the external and internal storage backends.
 */
package unnamed;

public interface StorageProvider {

	StorageBackend externalStorage();

	StorageBackend internalStorage();

}
