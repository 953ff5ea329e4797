package via.rider.interfaces;

import com.google.android.gms.maps.GoogleMap;

/**
 * Told when the map camera starts moving and when it comes to rest.
 */
public interface CameraListener extends GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {
}
