package via.rider.frontend.error;

/**
 * The rider's account is inactive.
 */
public class AccountInactiveError extends TException {

    /**
     * No extra fields; the message passes straight to TException.
     */
    public AccountInactiveError(String message) {
        super(message);
    }
}
