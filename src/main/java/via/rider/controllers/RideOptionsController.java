package via.rider.controllers;

/**
 * Holder of the map screen's ride options; the screen keeps a field of this type but asks
 * nothing of it yet.
 */
public class RideOptionsController {
}
