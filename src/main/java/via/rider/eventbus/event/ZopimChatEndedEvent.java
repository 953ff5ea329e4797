package via.rider.eventbus.event;

/**
 * Posted when the live chat ended; carries no data.
 */
public class ZopimChatEndedEvent {
}
