package via.rider.frontend.error;

/**
 * The prescheduled ride's status does not allow the action.
 */
public class PrescheduledRideStatusError extends RideStatusError {

    /**
     * Extends RideStatusError, not PrescheduledRideError; a RideStatusError handler catches it.
     */
    public PrescheduledRideStatusError(String message) {
        super(message);
    }
}
