package via.rider.frontend.error;

/**
 * The card cannot be updated.
 */
public class CannotUpdateCreditCardError extends TException {

    /**
     * Message only; distinct from CannotDeleteCreditCardError so handlers can tell them apart.
     */
    public CannotUpdateCreditCardError(String message) {
        super(message);
    }
}
