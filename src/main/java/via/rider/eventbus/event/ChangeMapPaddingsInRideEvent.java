package via.rider.eventbus.event;

/**
 * Asks the map screen to recompute its in-ride map paddings; carries no data.
 */
public class ChangeMapPaddingsInRideEvent {
}
