package via.rider.eventbus.event;

/**
 * Posted (sticky) when the shown proposal expired; carries no data.
 */
public class ProposalExpiredEvent {
}
