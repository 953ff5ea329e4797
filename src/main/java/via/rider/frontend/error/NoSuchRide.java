package via.rider.frontend.error;

/**
 * The ride does not exist.
 */
public class NoSuchRide extends RideStatusError {

    /**
     * Subclass of RideStatusError, so handlers catching that also receive this.
     */
    public NoSuchRide(String message) {
        super(message);
    }
}
