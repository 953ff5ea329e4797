package via.rider.frontend.error;

/**
 * The ride request was refused.
 */
public class RideRequestRefused extends TException {

    public RideRequestRefused(String message) {
        super(message);
    }
}
