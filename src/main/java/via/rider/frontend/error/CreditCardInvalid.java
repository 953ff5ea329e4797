package via.rider.frontend.error;

/**
 * The credit card was declined as invalid.
 */
public class CreditCardInvalid extends TException {

    /**
     * Message only; a separate type from PaymentError, so each can be caught alone.
     */
    public CreditCardInvalid(String message) {
        super(message);
    }
}
