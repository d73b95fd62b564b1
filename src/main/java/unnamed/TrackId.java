/*
 * An Identifier whose value is a random UUID string, or a given string.
 */
package unnamed;

import java.util.UUID;

public final class TrackId extends Identifier {

	public TrackId() {
		super(UUID.randomUUID().toString());
	}

	public TrackId(final String id) {
		super(id);
	}
}
