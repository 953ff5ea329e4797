package via.rider.frontend.error;

/**
 * The ride's status does not allow the action.
 */
public class RideStatusError extends TException {

    /**
     * Parent of NoSuchRide and PrescheduledRideStatusError; catching it catches both.
     */
    public RideStatusError(String message) {
        super(message);
    }
}
