package via.rider.eventbus.event;

/**
 * Posted when the network connection is back; carries no data.
 */
public class NetworkConnectedEvent {
}
