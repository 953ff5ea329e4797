package via.rider.frontend.error;

/**
 * No other card is available for the payment.
 */
public class NoAlternativeCreditCardError extends TException {

    /**
     * Adds nothing to TException beyond its own type.
     */
    public NoAlternativeCreditCardError(String message) {
        super(message);
    }
}
