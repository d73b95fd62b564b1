/*
 * Track persistence: load all keyed by id, save and delete, each reporting success.
 */
package unnamed;

import java.util.Map;

public interface TrackStorage {

	public Map<TrackId, Track> loadAll();

	public boolean save(Track t);

	public boolean delete(Track t);
}
