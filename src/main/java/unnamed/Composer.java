/*
 * Composer record holding an identifier, image and name keys, and the ids of its items;
 * ContentManager maps each item id back to its composer. equals and hashCode use only the id, so
 * composers with different lists still compare equal.
 */
package unnamed;

import java.util.List;

public final class Composer {
	public Composer(Identifier id, String imageId, String nameId, List itemIds) {
		this.id = id;
		this.imageId = imageId;
		this.nameId = nameId;
		this.itemIds = itemIds;
	}
	
	@Override
	public final boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null) {
			return false;
		}
		if(this.getClass() != o.getClass()) {
			return false;
		}
		Composer other = (Composer)o;
		if(id == null) {
			if(other.id != null) {
				return false;
			}
		} else if(!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		int a = 31;
		int b;
		if(id == null) {
			b = 0;
		} else {
			b = id.hashCode();
		}
		return a + b;
	}
	
	public final Identifier id;
	public final String imageId;
	public final String nameId;
	public final List itemIds;
}
