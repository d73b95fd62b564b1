package unnamed;

/**
 * Told when an inventory query has finished.
 */
public interface InventoryListener {
    void onQueryInventoryFinished(BillingOutcome result, InventoryResult inventory);
}
