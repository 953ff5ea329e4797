package via.rider.eventbus.event;

/**
 * Asks the map screen to request a call from the driver; carries no data.
 */
public class AskDriverToCallEvent {
}
