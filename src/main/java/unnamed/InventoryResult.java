package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product listings by sku and the verified purchases.
 */
public class InventoryResult {

    final Map<String, SkuDetails> listings = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Map getListings() {
        return listings;
    }

    public List getPurchasedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
