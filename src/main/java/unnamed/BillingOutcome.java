package unnamed;

/**
 * The outcome of a billing operation: the billing response code and a message.
 */
public class BillingOutcome {

    private final int response;
    private final String message;

    public BillingOutcome(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingOutcome: " + message + " (response: " + response + ")";
    }
}
