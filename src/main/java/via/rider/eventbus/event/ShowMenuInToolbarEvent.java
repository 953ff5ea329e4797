package via.rider.eventbus.event;

/**
 * Tells whether the menu is shown in the toolbar.
 */
public class ShowMenuInToolbarEvent {

    private final boolean visible;

    /**
     * True shows the menu in the toolbar, false hides it.
     */
    public ShowMenuInToolbarEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
