package via.rider.frontend.error;

/**
 * The service is not active now.
 */
public class ServiceInactiveError extends TException {

    /**
     * Message only; the airport case has its own AirportServiceInactive.
     */
    public ServiceInactiveError(String message) {
        super(message);
    }
}
