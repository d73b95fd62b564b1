package unnamed;

/**
 * Told when billing setup has finished, successfully or not.
 */
public interface SetupCallback {
    void onSetupFinished(BillingOutcome result);
}
