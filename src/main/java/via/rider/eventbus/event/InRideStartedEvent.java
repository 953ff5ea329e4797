package via.rider.eventbus.event;

/**
 * Posted when the in-ride view starts; carries no data.
 */
public class InRideStartedEvent {
}
