package via.rider.eventbus.event;

/**
 * Posted for accessibility announcements of the proposal view; carries no data.
 */
public class TalkbackEvent {
}
