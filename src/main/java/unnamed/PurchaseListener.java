package unnamed;

/**
 * Told when a purchase flow has finished. The purchase is null on failure.
 */
public interface PurchaseListener {
    void onPurchaseResult(BillingOutcome result, Purchase purchase);
}
