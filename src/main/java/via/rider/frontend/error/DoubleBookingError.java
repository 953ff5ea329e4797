package via.rider.frontend.error;

/**
 * The rider already has a ride booked at that time.
 */
public class DoubleBookingError extends TException {

    /**
     * The clashing ride is not carried; only the message is kept.
     */
    public DoubleBookingError(String message) {
        super(message);
    }
}
