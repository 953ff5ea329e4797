package via.rider.frontend.error;

/**
 * The card is not one of the rider's cards.
 */
public class CardDoesNotBelongToRiderError extends TException {

    /**
     * Carries just the message; the class is the only distinguishing detail.
     */
    public CardDoesNotBelongToRiderError(String message) {
        super(message);
    }
}
