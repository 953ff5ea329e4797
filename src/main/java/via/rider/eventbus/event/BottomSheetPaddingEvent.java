package via.rider.eventbus.event;

/**
 * Carries the bottom and top map paddings for the bottom sheet, in pixels.
 */
public class BottomSheetPaddingEvent {

    private final int bottomPadding;
    private final int topPadding;

    /**
     * Bottom comes first, unlike the usual top-then-bottom order; keep the argument order in mind.
     */
    public BottomSheetPaddingEvent(int bottomPadding, int topPadding) {
        this.bottomPadding = bottomPadding;
        this.topPadding = topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }
}
