package via.rider.frontend.error;

/**
 * The pickup location is not valid.
 */
public class OriginInvalid extends TException {

    /**
     * Keeps only the message; the rejected location is not attached.
     */
    public OriginInvalid(String message) {
        super(message);
    }
}
