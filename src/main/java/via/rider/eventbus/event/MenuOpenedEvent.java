package via.rider.eventbus.event;

/**
 * Posted when the side menu opened; carries no data.
 */
public class MenuOpenedEvent {
}
