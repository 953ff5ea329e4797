/*
 * Event class built from a boolean, exposing no fields or getters.
 */
package via.rider.eventbus.event;

public class VisibilityEvent {

    public VisibilityEvent(boolean visible) {
    }
}
