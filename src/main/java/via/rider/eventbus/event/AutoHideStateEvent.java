package via.rider.eventbus.event;

/**
 * Tells whether auto-hiding of the accepted-proposal view is on.
 */
public class AutoHideStateEvent {

    private final boolean enabled;

    /**
     * True turns auto-hiding on, false turns it off.
     */
    public AutoHideStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
