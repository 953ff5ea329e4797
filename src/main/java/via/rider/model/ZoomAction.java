/*
 * Names the zoom directions, with NONE for no zoom change.
 */
package via.rider.model;

public enum ZoomAction {
    ZOOM_IN,
    ZOOM_OUT,
    NONE
}
