package via.rider.eventbus.event;

/**
 * Posted when the number of unread inbox messages may have changed; carries no data.
 */
public class InboxCountChangeEvent {
}
