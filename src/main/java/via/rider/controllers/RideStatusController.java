package via.rider.controllers;

/**
 * Holder of the map screen's ride-status handling; the screen keeps a field of this type but
 * asks nothing of it yet.
 */
public class RideStatusController {
}
