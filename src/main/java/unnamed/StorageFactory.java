package unnamed;

public final class StorageFactory implements StorageProvider {

	public static final StorageFactory INSTANCE = new StorageFactory();

	/**
	 * Returns a new object of the backend that represents all the possible AutoFugue assets
	 * 
	 * @return A {@link StorageBackend} instance representing the AutoFugue assets
	 */
	public static StorageBackend assetStorage() {
		return new AssetStorage();
	}

	@Override
	public final StorageBackend externalStorage() {
		return new AutoFugueStorage();
	}

	@Override
	public final StorageBackend internalStorage() {
		return new InternalStorage();
	}
}
