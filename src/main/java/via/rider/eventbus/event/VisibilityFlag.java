/*
 * Carries one boolean visible flag, set at construction and only read afterwards.
 */
package via.rider.eventbus.event;

public class VisibilityFlag {
    private boolean visible;
    public VisibilityFlag(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
