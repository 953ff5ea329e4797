package via.rider.eventbus.event;

/**
 * Posted when the proposal list was reset; carries no data.
 */
public class ProposalsResetEvent {
}
