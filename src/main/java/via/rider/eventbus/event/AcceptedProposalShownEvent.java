/*
 * An immutable value object: both heights are fixed at construction and only read back through the
 * getters, so every subscriber sees the same pair.
 */
package via.rider.eventbus.event;

/**
 * Carries the heights of the accepted-proposal top and bottom views.
 */
public class AcceptedProposalShownEvent {

    private final int topViewHeight;
    private final int bottomViewHeight;

    /**
     * Stores both values as given, with no range check, so zero or negative heights pass through
     * unchanged.
     */
    public AcceptedProposalShownEvent(int topViewHeight, int bottomViewHeight) {
        this.topViewHeight = topViewHeight;
        this.bottomViewHeight = bottomViewHeight;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getBottomViewHeight() {
        return bottomViewHeight;
    }
}
