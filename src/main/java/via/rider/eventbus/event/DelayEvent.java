/*
 * Event class built from a long value, exposing no fields or getters.
 */
package via.rider.eventbus.event;

public class DelayEvent {

    public DelayEvent(long min) {
    }

}
