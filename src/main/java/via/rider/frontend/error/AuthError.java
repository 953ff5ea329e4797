package via.rider.frontend.error;

/**
 * The rider's credentials were rejected (also any HTTP 401 without an error type).
 */
public class AuthError extends TException {

    /**
     * Holds nothing beyond the message passed up to TException.
     */
    public AuthError(String message) {
        super(message);
    }
}
