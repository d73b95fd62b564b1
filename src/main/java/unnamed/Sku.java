/*
 * SKU record linking an id and a SKU string to a composer id and a beat genre id, along with
 * image, title and description keys. ContentManager indexes it by id, by SKU string and under both
 * linked ids as aliases, and reads its keys for titles, descriptions and images.
 */
package unnamed;

public final class Sku {
	/**
	 * The arguments run composer id, then beat genre id, then the SKU string; both ids become
	 * alias keys in ContentManager.
	 */
	public Sku(Identifier id, Identifier composerId, Identifier beatGenreId, String sku, String imageId, String titleId, String descriptionId) {
		this.id = id;
		this.composerId = composerId;
		this.beatGenreId = beatGenreId;
		this.sku = sku;
		this.imageId = imageId;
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
		Sku other = (Sku)o;
		if(beatGenreId == null) {
			if(other.beatGenreId != null) {
				return false;
			}
		} else if(!beatGenreId.equals(other.beatGenreId)) {
			return false;
		}
		if(composerId == null){
			if(other.composerId != null) {
				return false;
			}
		} else if(!composerId.equals(other.composerId)) {
			return false;
		}
		if(descriptionId == null) {
			if(other.descriptionId != null) {
				return false;
			}
		} else if(!descriptionId.equals(other.descriptionId)) {
			return false;
		}
		if(id == null) {
			if(other.id != null) {
				return false;
			}
		} else if(!id.equals(other.id)) {
			return false;
		}
		if(imageId == null) {
			if(other.imageId != null) {
				return false;
			}
		} else if(!imageId.equals(other.imageId)) {
			return false;
		}
		if(titleId == null) {
			if(other.titleId != null) {
				return false;
			}
		} else if(!titleId.equals(other.titleId)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		// Uses the six fields that equals compares, in its order: it starts at 31 plus the beat
		// genre hash, then applies hash*31+fieldHash for composer, description, id, image and
		// title, with a null adding 0, so every field null gives 31^6 = 887503681.
		int hash = 31;
		int fieldHash;
		if(beatGenreId == null) {
			fieldHash = 0;
		} else {
			fieldHash = beatGenreId.hashCode();
		}
		hash += fieldHash;
		if(composerId == null) {
			fieldHash = 0;
		} else {
			fieldHash = composerId.hashCode();
		}
		hash = hash * 31 + fieldHash;
		if(descriptionId == null) {
			fieldHash = 0;
		} else {
			fieldHash = descriptionId.hashCode();
		}
		hash = hash * 31 + fieldHash;
		if(id == null) {
			fieldHash = 0;
		} else {
			fieldHash = id.hashCode();
		}
		hash = hash * 31 + fieldHash;
		if(imageId == null) {
			fieldHash = 0;
		} else {
			fieldHash = imageId.hashCode();
		}
		hash = hash * 31 + fieldHash;
		if(titleId == null) {
			fieldHash = 0;
		} else {
			fieldHash = titleId.hashCode();
		}
		hash = hash * 31 + fieldHash;
		return hash;
	}
	
	/**
	 * Key of ContentManager's id map, and the only Sku field checked there for duplicates.
	 */
	public final Identifier id;
	public final Identifier composerId;
	public final Identifier beatGenreId;
	public final String sku;
	public final String imageId;
	public final String titleId;
	public final String descriptionId;
}
