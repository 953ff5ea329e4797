package via.rider.eventbus.event;

/**
 * Posted when the internet connection is back; carries no data.
 */
public class InternetConnectedEvent {
}
