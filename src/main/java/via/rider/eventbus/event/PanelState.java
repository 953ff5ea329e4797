/*
 * Names the two panel transitions an event can request.
 */
package via.rider.eventbus.event;

public enum PanelState {
    EXPAND, COLLAPSE
}
