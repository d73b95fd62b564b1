/*
 * Beat genre record made of an identifier, title and description keys, and the list of item ids it
 * groups, which ContentManager indexes item by item. Identity rests on the id alone, because
 * equals and hashCode ignore the other fields.
 */
package unnamed;

import java.util.List;

public final class BeatGenre {
	public BeatGenre(Identifier id, String titleId, String descriptionId, List itemIds) {
		this.id = id;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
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
		BeatGenre other = (BeatGenre)o;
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
	public final String titleId;
	public final String descriptionId;
	public final List itemIds;
}
