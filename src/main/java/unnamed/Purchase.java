/*
 * Holds the raw JSON and signature of a purchase and pulls its product id out once, at
 * construction.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reported it, with its signature.
 */
public class Purchase {

    private final String json;
    private final String signature;
    private final String sku;

    public Purchase(final String json, final String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        // A missing productId does not throw here, while malformed JSON throws JSONException out
        // of the constructor.
        this.sku = new JSONObject(json).optString("productId");
    }

    public String getJson() {
        return json;
    }

    public String getSku() {
        return sku;
    }

    public String getSignature() {
        return signature;
    }
}
