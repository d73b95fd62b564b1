/*
 * A Serializable inspiration: a title paired with the key under which the repository stores it.
 */
package unnamed;

import java.io.Serializable;

public final class Inspiration implements Serializable {

    final InspirationKey key;
    final String title;

	public Inspiration(InspirationKey key, String title) {
		this.key = key;
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}
}
