package via.rider.eventbus.event;

/**
 * Asks the map screen to update the pickup/drop-off map paddings; carries no data.
 */
public class UpdateMapPaddingsEvent {
}
