package via.rider.controllers;

/**
 * Told when the map finished framing a shuttle's route.
 */
public interface ShuttleRouteListener {

    /**
     * Called once the route is on screen. Nothing is passed along.
     */
    void onShuttleRouteShown();
}
