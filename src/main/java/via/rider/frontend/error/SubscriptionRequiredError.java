package via.rider.frontend.error;

/**
 * The ride needs an active subscription.
 */
public class SubscriptionRequiredError extends TException {

    /**
     * Holds only the message; no subscription offer is attached.
     */
    public SubscriptionRequiredError(String message) {
        super(message);
    }
}
