/*
 * Immutable beat record of an identifier and two text keys, title and detail; equals and hashCode
 * look only at the identifier, so beats sharing an id match even when their keys differ.
 */
package unnamed;

public final class Beat {
	public Beat(Identifier id, String titleId, String detailId) {
		this.id = id;
		this.titleId = titleId;
		this.detailId = detailId;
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
		Beat other = (Beat)o;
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
		// A null id hashes to 31.
		return a+b;
	}
	
	public final Identifier id;
	public final String titleId;
	public final String detailId;
}
