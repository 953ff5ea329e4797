package via.rider.eventbus.event;

/**
 * Asks the map screen to refresh its markers; carries no data.
 */
public class MarkersStateEvent {
}
