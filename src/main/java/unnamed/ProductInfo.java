/*
 * Holds a SKU and its price text for stored and queried in-app products. equals and hashCode both
 * use the two fields and treat null as a value, so two instances with null prices and equal SKUs
 * match.
 */
package unnamed;

public final class ProductInfo {
	final public String sku;
	final public String price;
	
	public ProductInfo(
			final String sku
			, final String price
	) {
		super();
		this.sku = sku;
		this.price = price;
	} // constructor
	
	@Override
	final public boolean equals( final Object obj ) {
		if ( this == obj )
			return true;
		
		if ( obj == null )
			return false;
		
		if ( getClass() != obj.getClass() )
			return false;
		
		ProductInfo other = (ProductInfo) obj;
		if ( price == null ) {
			if ( other.price != null )
				return false;
		} else if ( ! price.equals( other.price ) )
			return false
			;
		
		if ( sku == null )
			return ( other.sku == null );
		
		return sku.equals( other.sku );
	}
	
	@Override
	final public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null price and sku "a" give 31*1+0 = 31, then 31*31+97 = 1058.
		result = prime * result + ( ( price == null ) ? 0 : price.hashCode() );
		result = prime * result + ( ( sku == null ) ? 0 : sku.hashCode() );
		return result;
	}
}
