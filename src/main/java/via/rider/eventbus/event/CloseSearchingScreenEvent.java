package via.rider.eventbus.event;

/**
 * Asks the searching-for-driver screen to close; carries no data.
 */
public class CloseSearchingScreenEvent {
}
