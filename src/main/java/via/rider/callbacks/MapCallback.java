/*
 * Receives map camera events: each camera position change, zoom actions, and the camera becoming
 * idle.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.ZoomAction;

public interface MapCallback {
    void onCameraChanged(@NonNull CameraPosition position);
    void onZoomAction(ZoomAction action);
    void onCameraIdle();
}
