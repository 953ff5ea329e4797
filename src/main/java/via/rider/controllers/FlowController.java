package via.rider.controllers;

/**
 * Holder of the map screen's booking flow; the screen keeps a field of this type but asks nothing
 * of it yet.
 */
public class FlowController {
}
