/*
 * Holds the ride's positions (van, rider fix, pickup, drop-off, route waypoint) and moves the map
 * camera to frame them. Most camera moves go through animateCameraUpdate, which jumps, animates,
 * or does nothing when there is no usable map, and in each case runs the finished callback once
 * the move is over, cancelled or skipped. Framing of several points goes through showBounds, whose
 * padding never drops below mapPadding. The framing methods also store the points they were given,
 * so isPickupShown and isDropoffShown answer for the latest ones.
 */
package via.rider.controllers.map;

import android.app.Activity;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import via.rider.activities.MapActivity;
import via.rider.callbacks.MapCallback;
import via.rider.listeners.AnimationFinishedCallback;
import via.rider.listeners.RouteState;
import via.rider.util.GeoUtils;

/**
 * Moves the map camera around the ride: the van, the rider's location, the pickup and the
 * drop-off. Keeps the van's and the rider's last known positions and the map padding the camera
 * framing uses.
 */
public class VanController extends BaseMapController {

    /**
     * Told when the van's route towards a waypoint was set.
     */
    public interface RouteCallback {
        void onRouteSet(@NonNull LatLng waypoint);
    }

    /** Distance from the pickup, in metres, beyond which the rider counts as far from it. */
    private static final double FAR_FROM_PICKUP_METERS = 500;
    private static final float DEFAULT_ROUTE_ZOOM = 15f;
    private static final float LOCATION_ZOOM = 16f;

    private final MapCallback callback;
    @Nullable
    private LatLng vanLatLng;
    @Nullable
    private Location currentLocation;
    @Nullable
    private LatLng pickupLatLng;
    @Nullable
    private LatLng dropoffLatLng;
    @Nullable
    private LatLng routeWaypoint;
    @Nullable
    private RouteState routeState;
    private int mapPadding;
    /**
     * Starts at 15 and then follows the map's zoom through onZoomChanged, or the zoom given to
     * showPickupAndVan.
     */
    private float routeZoom = DEFAULT_ROUTE_ZOOM;

    public VanController(@NonNull Activity activity, @Nullable GoogleMap googleMap, @Nullable MapCallback callback) {
        super(activity, googleMap);
        this.callback = callback;
    }

    @Override
    public void onMapIdle() {
        if (callback != null) {
            if (googleMap != null) {
                callback.onCameraChanged(googleMap.getCameraPosition());
            }
            callback.onCameraIdle();
        }
    }

    @Override
    public void onZoomChanged(double zoom) {
        routeZoom = (float) zoom;
    }

    public float getRouteZoom() {
        return routeZoom;
    }

    public void setMapPadding(int padding) {
        mapPadding = padding;
    }

    public void applyRouteState(@NonNull RouteState routeState) {
        this.routeState = routeState;
    }

    public void setRouteData(@NonNull RouteState routeState) {
        this.routeState = routeState;
    }

    @Nullable
    public RouteState getRouteState() {
        return routeState;
    }

    public void setRoute(@NonNull LatLng waypoint, @Nullable RouteCallback routeCallback) {
        // The waypoint also becomes the drop-off that isDropoffShown checks; the callback runs
        // synchronously.
        routeWaypoint = waypoint;
        dropoffLatLng = waypoint;
        if (routeCallback != null) {
            routeCallback.onRouteSet(waypoint);
        }
    }

    @Nullable
    public LatLng getVanLatLng() {
        return vanLatLng;
    }

    /**
     * The van's position as a location fix.
     */
    @Nullable
    public Location getVanLocation() {
        if (vanLatLng == null) {
            return null;
        }
        // Only latitude and longitude are set, under the provider name "van"; other fields keep
        // their Location defaults.
        Location location = new Location("van");
        location.setLatitude(vanLatLng.latitude);
        location.setLongitude(vanLatLng.longitude);
        return location;
    }

    public void updateVanPosition(@NonNull LatLng position) {
        vanLatLng = position;
    }

    /**
     * The van jumped to a new position: the camera follows it.
     */
    public void moveVan(@NonNull LatLng position) {
        vanLatLng = position;
        animateCameraUpdate(CameraUpdateFactory.newLatLng(position), true);
    }

    public void updateLocation(@NonNull Location location) {
        currentLocation = location;
    }

    public void updateLocationDot(@Nullable Location location) {
        if (location != null) {
            currentLocation = location;
        }
    }

    /**
     * Without a pickup or a rider fix the rider counts as far. Otherwise the great-circle distance
     * decides: 600 m is far, 300 m is not, and exactly 500 m is not, since the test is strictly
     * greater.
     */
    public boolean isFarFromPickup(@Nullable LatLng pickup) {
        if (pickup == null || currentLocation == null) {
            return true;
        }
        return SphericalUtil.computeDistanceBetween(pickup, GeoUtils.toLatLng(currentLocation)) > FAR_FROM_PICKUP_METERS;
    }

    private boolean isOnScreen(@Nullable LatLng point) {
        // A point is on screen only if the map's current visible region contains it; with no map
        // or no point the answer is false.
        return point != null && googleMap != null
                && googleMap.getProjection().getVisibleRegion().latLngBounds.contains(point);
    }

    public boolean isPickupShown() {
        return isOnScreen(pickupLatLng);
    }

    public boolean isDropoffShown() {
        return isOnScreen(dropoffLatLng);
    }

    public void animateCameraUpdate(@NonNull CameraUpdate cameraUpdate, boolean animate) {
        animateCameraUpdate(cameraUpdate, animate, null);
    }

    private void animateCameraUpdate(@NonNull CameraUpdate cameraUpdate, boolean animate, @Nullable final AnimationFinishedCallback finished) {
        // With no map or the map disabled nothing moves, but the callback still runs so callers
        // waiting on it can go on.
        if (googleMap == null || !isMapEnabled()) {
            if (finished != null) {
                finished.onFinished();
            }
            return;
        }
        if (!animate) {
            googleMap.moveCamera(cameraUpdate);
            if (finished != null) {
                finished.onFinished();
            }
            return;
        }
        // A cancelled animation, for example one cut off by another camera move, also counts as
        // finished.
        googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (finished != null) {
                    finished.onFinished();
                }
            }

            @Override
            public void onCancel() {
                if (finished != null) {
                    finished.onFinished();
                }
            }
        });
    }

    private void showBounds(@NonNull LatLngBounds bounds, int padding, boolean animate, @Nullable AnimationFinishedCallback finished) {
        // The larger of the two paddings is used: with padding 40 and mapPadding 120 the bounds
        // get 120 pixels, with 200 and 120 they get 200.
        animateCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, Math.max(padding, mapPadding)), animate, finished);
    }

    public void centerOnVan(@NonNull LatLng van, @Nullable AnimationFinishedCallback finished) {
        vanLatLng = van;
        animateCameraUpdate(CameraUpdateFactory.newLatLng(van), true, finished);
    }

    /**
     * Frames the van and the route's end.
     */
    public void showVanRoute(@NonNull LatLng van, @Nullable LatLng end, boolean animate) {
        vanLatLng = van;
        if (end == null) {
            animateCameraUpdate(CameraUpdateFactory.newLatLng(van), animate);
            return;
        }
        dropoffLatLng = end;
        showBounds(new LatLngBounds.Builder().include(van).include(end).build(), mapPadding, animate, null);
    }

    /**
     * Goes to the map directly rather than through animateCameraUpdate, so the padding is not
     * raised to mapPadding, isMapEnabled is not checked, and nothing calls cb when there is no
     * map.
     */
    public void animateTo(@NonNull LatLng first, @NonNull LatLng second, int padding, @Nullable GoogleMap.CancelableCallback cb) {
        if (googleMap == null) {
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().include(first).include(second).build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), cb);
    }

    public void showLocation(@NonNull LatLng latLng, @Nullable String title, boolean animate, int padding,
                             @Nullable AnimationFinishedCallback finished) {
        if (googleMap != null) {
            // Sets the map's top padding only; the setting stays on the map for later camera moves
            // until changed again.
            googleMap.setPadding(0, padding, 0, 0);
        }
        animateCameraUpdate(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng).zoom(LOCATION_ZOOM).build()), animate, finished);
    }

    public void centerOnCurrentLocation(boolean animate, int padding, @Nullable AnimationFinishedCallback finished) {
        // Without a known fix the camera stays put and the callback runs at once.
        if (currentLocation == null) {
            if (finished != null) {
                finished.onFinished();
            }
            return;
        }
        showLocation(GeoUtils.toLatLng(currentLocation), null, animate, padding, finished);
    }

    /**
     * Frames the pickup and the rider's location (the pickup alone without a fix).
     */
    public void showPickupAndCurrentLocation(@NonNull LatLng pickup, @Nullable Location location,
                                             @Nullable AnimationFinishedCallback finished, int padding) {
        pickupLatLng = pickup;
        // A fix given here also replaces the stored rider location used by isFarFromPickup and
        // centerOnCurrentLocation.
        if (location != null) {
            currentLocation = location;
        }
        if (location == null) {
            // Without a fix only the pickup is centred, at the fixed location zoom, animated.
            showLocation(pickup, null, true, padding, finished);
            return;
        }
        showBounds(new LatLngBounds.Builder().include(pickup).include(GeoUtils.toLatLng(location)).build(), padding, true, finished);
    }

    /**
     * Frames the van and the pickup (and the rider when asked and known); runs {@code done} when
     * the camera got there.
     */
    public void showPickupAndVan(@NonNull LatLng van, @NonNull LatLng pickup, boolean includeCurrentLocation, float zoom,
                                 @Nullable final MapActivity.Action2 done, boolean animate, int padding) {
        vanLatLng = van;
        pickupLatLng = pickup;
        routeZoom = zoom;
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(van).include(pickup);
        // The rider is added only when asked and a fix is stored; the stored fix may come from an
        // earlier update.
        if (includeCurrentLocation && currentLocation != null) {
            builder.include(GeoUtils.toLatLng(currentLocation));
        }
        // The Action2 is adapted to AnimationFinishedCallback by method reference, so it runs when
        // the move ends, is cancelled or is skipped.
        showBounds(builder.build(), padding, animate, done == null ? null : done::execute);
    }

    @Nullable
    public LatLng getRouteWaypoint() {
        return routeWaypoint;
    }
}
