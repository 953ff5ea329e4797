package via.rider.listeners;

import via.rider.interfaces.CameraListener;

/**
 * A screen that follows the map camera (start of a move, rest) for as long as it is registered.
 */
public interface MapCameraListener extends CameraListener {
}
