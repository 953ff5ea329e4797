package via.rider.eventbus.event;

/**
 * Asks the map screen for the initial zoom while waiting for the ride; carries no data.
 */
public class WaitForRideInitialZoomEvent {
}
