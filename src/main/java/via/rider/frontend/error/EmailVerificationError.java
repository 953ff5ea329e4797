package via.rider.frontend.error;

/**
 * The rider must verify the e-mail address first.
 */
public class EmailVerificationError extends TException {

    /**
     * Holds only the message; no address or link comes with it.
     */
    public EmailVerificationError(String message) {
        super(message);
    }
}
