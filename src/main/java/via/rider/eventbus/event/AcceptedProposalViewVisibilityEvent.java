package via.rider.eventbus.event;

/**
 * Tells whether the accepted-proposal view is visible.
 */
public class AcceptedProposalViewVisibilityEvent {

    private final boolean visible;

    /**
     * True when the view became visible, false when it was hidden.
     */
    public AcceptedProposalViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
