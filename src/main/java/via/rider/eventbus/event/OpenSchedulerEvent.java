package via.rider.eventbus.event;

/**
 * Asks the map screen to open the prebooking scheduler; carries no data.
 */
public class OpenSchedulerEvent {
}
