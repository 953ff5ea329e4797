package via.rider.frontend.error;

/**
 * The prescheduled time slot is not available.
 */
public class PrescheduledRideTimeslotError extends TException {

    /**
     * Separate from the overbooking error; neither extends PrescheduledRideError.
     */
    public PrescheduledRideTimeslotError(String message) {
        super(message);
    }
}
