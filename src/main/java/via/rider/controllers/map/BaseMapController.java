package via.rider.controllers.map;

import android.app.Activity;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;

/**
 * Base of the controllers that draw on the map screen's GoogleMap. The map screen forwards the
 * map's life and camera events to each controller through these methods; by default a controller
 * ignores them.
 */
public abstract class BaseMapController {

    /**
     * Says whether a map point may be shown (for example: it lies in the service area).
     */
    public interface LatLngFilter {
        boolean accept(@NonNull LatLng latLng);
    }

    /**
     * getClass() gives the subclass, so log lines carry the concrete controller's name.
     */
    protected final ViaLogger logger = ViaLogger.getLogger(getClass());
    protected final Activity activity;
    /**
     * Null until onMapReady when the constructor got none, so subclasses check it before use.
     */
    protected GoogleMap googleMap;
    private boolean mapEnabled = true;

    protected BaseMapController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    /**
     * The point at the centre of the camera, or null without a map.
     */
    @Nullable
    public LatLng getCameraTarget() {
        return googleMap != null ? googleMap.getCameraPosition().target : null;
    }

    @Nullable
    protected LatLng getMapCenter() {
        return getCameraTarget();
    }

    /**
     * Events go to the application-wide service component, not to this screen alone.
     */
    protected void postEvent(Object event) {
        ViaRiderApplication.getInstance().getServiceComponent().post(event);
    }

    protected void logEvent(String eventName, MParticle.EventType eventType, Map<String, String> properties) {
        EventsLogger.logCustomEvent(eventName, eventType, properties);
    }

    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Overrides call this first, so the map is set before they use it.
        this.googleMap = googleMap;
    }

    /**
     * This hook and the ones below do nothing here. Subclasses override only what they need.
     */
    public void onCameraMoved(float zoom, float padding) {
    }

    public void onViewportChanged(float zoomLevel, float padding) {
    }

    public void onMapDoubleTapped() {
    }

    public void onMapScrolled() {
    }

    public void onMapIdle() {
    }

    public void onZoomChanged(double zoom) {
    }

    public void setMapEnabled(boolean enabled) {
        // Only stored here. Subclasses decide what a disabled map stops; MarkerController skips
        // camera moves.
        mapEnabled = enabled;
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }
}
