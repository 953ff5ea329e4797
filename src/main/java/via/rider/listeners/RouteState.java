package via.rider.listeners;

/**
 * The state of the ride route that the map shows.
 */
public interface RouteState {
}
