/*
 * A Serializable key whose equality and hash come only from its string value, so it works as a map
 * key and in removeAll.
 */
package unnamed;

import java.io.Serializable;

public final class InspirationKey implements Serializable {

	final String value;

	public InspirationKey(String value) {
		this.value = value;
	}

    @Override
    public final boolean equals(Object object) {
        // A null value would throw here and in hashCode, so keys must be built from non-null
        // strings.
        return object instanceof InspirationKey && this.value.equals(((InspirationKey) object).value);
    }


    @Override
    public final int hashCode() {
        return value.hashCode();
    }
}
