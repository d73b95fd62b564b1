/*
 * Orders tracks by creation date with the newest first, since rhs is compared against lhs.
 */
package unnamed;

import java.util.Comparator;

final class TrackDateComparator implements Comparator<Track> {

    final TrackRepository repository;

    TrackDateComparator(final TrackRepository repository) {
        this.repository = repository;
    }

    @Override
    public int compare(final Track lhs, final Track rhs) {
        return rhs.created.compareTo(lhs.created);
    }
}
