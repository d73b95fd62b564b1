/*
 * Copies any collection into a new ArrayList in its iteration order; the elements themselves are
 * shared.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List copyToList(final Collection items) {
        return new ArrayList(items);
    }
}
