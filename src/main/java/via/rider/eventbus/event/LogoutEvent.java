package via.rider.eventbus.event;

/**
 * Posted when the rider logged out; carries no data.
 */
public class LogoutEvent {
}
