package via.rider.eventbus.event;

/**
 * Asks for tipping info of a proposal or a ride; the ride id wins when both are set.
 */
public class GetTippingInfoEvent {

    private final Long proposalId;
    private final Long rideId;

    /**
     * Either id may be null; per the class rule, a set ride id wins over the proposal id.
     */
    public GetTippingInfoEvent(Long proposalId, Long rideId) {
        this.proposalId = proposalId;
        this.rideId = rideId;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public Long getRideId() {
        return rideId;
    }
}
