/*
 * Parses the JSON describing an in-app billing product. It keeps the raw text alongside the
 * product id, type, price, title and description read from it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing product.
 */
public final class SkuDetails
{
    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;
    String productId;

    public SkuDetails( String sku, String json ) throws JSONException
    {
        this.sku = sku;
        this.json = json;

        // Text that is not a JSON object makes the constructor throw JSONException.
        JSONObject jo = new JSONObject( this.json );

        // optString gives an empty string for a missing key, so these fields are not null after
        // construction.
        this.productId = jo.optString( "productId" );
        this.type = jo.optString( "type" );
        this.price = jo.optString( "price" );
        this.title = jo.optString( "title" );
        this.description = jo.optString( "description" );
    }

    public final String getProductId()
    {
        return productId;
    }

    public final String getPrice()
    {
        return price;
    }

    @Override
    public final String toString()
    {
        return "SkuDetails:" + json;
    }
}
