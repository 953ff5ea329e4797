package via.rider.frontend.error;

/**
 * The prescheduled ride could not be booked.
 */
public class PrescheduledRideError extends TException {

    /**
     * The general prescheduling failure. The overbooking and timeslot errors are separate
     * TException subtypes, not subclasses of this one.
     */
    public PrescheduledRideError(String message) {
        super(message);
    }
}
