package via.rider.eventbus.event;

/**
 * Asks the map screen to cancel the shown proposal; carries no data.
 */
public class CancelProposalEvent {
}
