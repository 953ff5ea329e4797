package via.rider.model;

/**
 * A change of the proposal zoom type; enabled when the rider's tap caused it (only then is it
 * reported to analytics).
 */
public class ZoomModeEvent {

    private final ZoomType zoomType;
    /**
     * Holds whether a rider tap caused the change, despite its name.
     */
    private final boolean enabled;

    public ZoomModeEvent(ZoomType zoomType, boolean enabled) {
        this.zoomType = zoomType;
        this.enabled = enabled;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
