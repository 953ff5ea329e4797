package via.rider.eventbus.event;

/**
 * Posted when the confirm-proposal button is tapped; carries no data.
 */
public class ConfirmProposalClickEvent {
}
