/*
 * Describes a camera move as an action tag, an optional camera position and whether the camera is
 * still moving. The derived getters combine these fields so subscribers can tell when a settled
 * position is available.
 */
package via.rider.eventbus.event;

import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraAnimationEvent {

    public enum CameraAnimationAction {
        SET_PICKUP_ANIMATION_FINISHED, SET_PICKUP_ANIMATION_CANCELLED, RESET_PICKUP_ANIMATION_FINISHED
    }

    private CameraPosition cameraPosition;

    private CameraAnimationAction action;

    private boolean animating = false;


    /**
     * Leaves cameraPosition null and animating false, so for events built this way getLatLng gives
     * null and shouldUpdatePickup gives false.
     */
    public CameraAnimationEvent(CameraAnimationAction action) {
        this.action = action;
    }

    public CameraAnimationAction getAnimationAction() {
        return action;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The camera's target, null when the event carries no position.
     */
    @Nullable
    public LatLng getLatLng() {
        return cameraPosition != null ? cameraPosition.target : null;
    }

    /**
     * The pickup follows the camera only once it has settled on a position.
     */
    public boolean shouldUpdatePickup() {
        // For example, a position with animating true yields false, and the same position with
        // animating false yields true.
        return cameraPosition != null && !animating;
    }

    public CameraAnimationEvent(CameraPosition cameraPosition, CameraAnimationAction action, boolean animating) {
        this.cameraPosition = cameraPosition;
        this.action = action;
        this.animating = animating;
    }
}
