package via.rider.frontend.error;

/**
 * The card cannot be removed.
 */
public class CannotDeleteCreditCardError extends TException {

    /**
     * Message only; handlers distinguish it from update failures by class.
     */
    public CannotDeleteCreditCardError(String message) {
        super(message);
    }
}
