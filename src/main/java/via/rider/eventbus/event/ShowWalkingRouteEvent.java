package via.rider.eventbus.event;

/**
 * Asks the map screen to show the walking route; carries no data.
 */
public class ShowWalkingRouteEvent {
}
