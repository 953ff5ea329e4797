package via.rider.frontend.error;

/**
 * The e-mail address was rejected as suspicious.
 */
public class SuspiciousEmail extends TException {

    /**
     * Message only; a separate type from ContactDataInvalid, so each is caught alone.
     */
    public SuspiciousEmail(String message) {
        super(message);
    }
}
