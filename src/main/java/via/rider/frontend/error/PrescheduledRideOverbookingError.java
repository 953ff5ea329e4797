package via.rider.frontend.error;

/**
 * The prescheduled time slot is fully booked.
 */
public class PrescheduledRideOverbookingError extends TException {

    /**
     * Not a subclass of PrescheduledRideError, so catching that misses this.
     */
    public PrescheduledRideOverbookingError(String message) {
        super(message);
    }
}
