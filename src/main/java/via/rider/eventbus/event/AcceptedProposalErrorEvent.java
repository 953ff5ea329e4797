package via.rider.eventbus.event;

/**
 * Posted when accepting a proposal failed; carries no data.
 */
public class AcceptedProposalErrorEvent {
}
