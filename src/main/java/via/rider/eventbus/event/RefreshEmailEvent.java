package via.rider.eventbus.event;

/**
 * Asks for the rider's e-mail state to be refreshed; carries no data.
 */
public class RefreshEmailEvent {
}
