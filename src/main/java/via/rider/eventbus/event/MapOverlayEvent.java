package via.rider.eventbus.event;

/**
 * The VisibilityFlag the map screen's overlay handler takes: tells whether the overlay is shown.
 */
public class MapOverlayEvent extends VisibilityFlag {

    /**
     * True when the overlay is shown; the flag is stored by VisibilityFlag.
     */
    public MapOverlayEvent(boolean visible) {
        super(visible);
    }
}
