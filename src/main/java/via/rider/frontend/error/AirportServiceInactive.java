package via.rider.frontend.error;

/**
 * The airport service is not active for the requested trip.
 */
public class AirportServiceInactive extends TException {

    /**
     * Only the message is kept; the class itself names the failure.
     */
    public AirportServiceInactive(String message) {
        super(message);
    }
}
