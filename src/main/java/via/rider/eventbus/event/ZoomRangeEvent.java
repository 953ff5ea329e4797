/*
 * Passes width and height straight to the SizedEvent constructor and adds nothing.
 */
package via.rider.eventbus.event;

public class ZoomRangeEvent extends SizedEvent {
    public ZoomRangeEvent(int width, int height) {
        super(width, height);
    }
}
