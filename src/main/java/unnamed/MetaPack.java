/*
 * Meta pack record made of an identifier, a SKU string, image, title and description keys, and the
 * ids of the items it contains; ContentManager indexes it by id, by SKU string and by each item
 * id. Unlike Beat or Score, equals compares all six fields and compares the item lists through
 * List.equals, so the same ids in a different order do not match.
 */
package unnamed;

import java.util.List;

public final class MetaPack {
	/**
	 * The item list is kept by reference, so later changes the caller makes to it show through
	 * itemIds and alter both equality and the hash.
	 */
	public MetaPack(Identifier id, String sku, String imageId, String titleId, String descriptionId, List itemIds) {
		this.id = id;
		this.sku = sku;
		this.imageId = imageId;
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
		MetaPack other = (MetaPack)o;
		if(itemIds == null) {
			if(other.itemIds != null) {
				return false;
			}
		} else if(!itemIds.equals(other.itemIds)) {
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
		if(sku == null) {
			if(other.sku != null) {
				return false;
			}
		} else if(!sku.equals(other.sku)) {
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
		// Starts at 31 plus the list hash, then folds each later field in as hash*31+fieldHash, in
		// the order equals uses; a null field adds 0, so an all-null pack hashes to 31^6 =
		// 887503681.
		int hash = 31;
		int fieldHash;
		if(itemIds == null) {
			fieldHash = 0;
		} else {
			fieldHash = itemIds.hashCode();
		}
		hash += fieldHash;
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
		if(sku == null) {
			fieldHash = 0;
		} else {
			fieldHash = sku.hashCode();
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
	
	public final Identifier id;
	public final String sku;
	public final String imageId;
	public final String titleId;
	public final String descriptionId;
	public final List itemIds;
}
