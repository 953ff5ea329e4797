package via.rider.model;

/**
 * The ZoomModeEvent the proposal view posts when its zoom button is used; fromClick tells whether
 * the rider tapped it.
 */
public class ZoomEvent extends ZoomModeEvent {

    /**
     * fromClick is passed on as the event's enabled flag.
     */
    public ZoomEvent(ZoomType zoomType, boolean fromClick) {
        super(zoomType, fromClick);
    }
}
