package via.rider.frontend.error;

/**
 * The route of the rider's current ride is not available.
 */
public class CouldNotGetRiderCurrentRideRouteError extends TException {

    /**
     * No detail fields; the server's message is the only extra information.
     */
    public CouldNotGetRiderCurrentRideRouteError(String message) {
        super(message);
    }
}
