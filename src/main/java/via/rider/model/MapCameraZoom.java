package via.rider.model;

/**
 * Zoom bands of the map camera.
 */
public enum MapCameraZoom {
    /**
     * Declared from farthest to closest, so ordinal order follows zoom order.
     */
    FAR, MEDIUM, CLOSE
}
