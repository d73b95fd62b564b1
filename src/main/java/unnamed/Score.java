/*
 * Score record of an identifier plus title and description keys; equals and hashCode use only the
 * id, so scores sharing an id match even if their keys differ.
 */
package unnamed;

public final class Score {
	public Score(Identifier id, String titleId, String descriptionId) {
		this.id = id;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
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
		Score other = (Score)o;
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
		return a + b;
	}
	
	public final Identifier id;
	public final String titleId;
	public final String descriptionId;
}
