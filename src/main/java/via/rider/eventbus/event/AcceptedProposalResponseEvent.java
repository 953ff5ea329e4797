package via.rider.eventbus.event;

/**
 * Carries the ride id of an accepted proposal; null when the answer had no ride details.
 */
public class AcceptedProposalResponseEvent {

    private final Long rideId;

    /**
     * Boxed so that an answer without ride details can be posted as null.
     */
    public AcceptedProposalResponseEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
