package unnamed;

public interface InspirationSource {

	Inspiration next();

	boolean hasNext();

	/**
	 * Performs the load task. (Usually IO work)
	 */
	void load();
}
