/*
 * Carries expanded and visible flags; the only constructor always overwrites their false initial
 * values.
 */
package via.rider.eventbus.event;

public class ToggleStateEvent {

    private boolean expanded = false;

    private boolean visible = false;

    public ToggleStateEvent(boolean expanded, boolean visible) {
        this.expanded = expanded;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
