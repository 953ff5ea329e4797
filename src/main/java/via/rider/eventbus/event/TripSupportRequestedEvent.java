package via.rider.eventbus.event;

/**
 * Posted when the rider asks for trip support; carries no data.
 */
public class TripSupportRequestedEvent {
}
