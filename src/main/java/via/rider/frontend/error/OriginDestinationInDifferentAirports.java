package via.rider.frontend.error;

/**
 * Pickup and drop-off are in two different airports.
 */
public class OriginDestinationInDifferentAirports extends TException {

    /**
     * Message only; the sibling OriginDestinationInSameAirport covers the opposite case.
     */
    public OriginDestinationInDifferentAirports(String message) {
        super(message);
    }
}
