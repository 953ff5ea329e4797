package via.rider.eventbus.event;

/**
 * Asks the map screen to refresh the e-mail verification state; carries no data.
 */
public class RefreshEmailVerificationEvent {
}
