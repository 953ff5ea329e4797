package via.rider.frontend.error;

/**
 * Pickup and drop-off are in the same airport.
 */
public class OriginDestinationInSameAirport extends TException {

    /**
     * Message only; its counterpart covers pickup and drop-off in different airports.
     */
    public OriginDestinationInSameAirport(String message) {
        super(message);
    }
}
