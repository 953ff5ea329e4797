package via.rider.eventbus.event;

/**
 * Posted when the side menu closed; carries no data.
 */
public class MenuClosedEvent {
}
