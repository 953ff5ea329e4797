/*
 * Keeps one map marker for each role in a field: pickup, drop-off, van, car, an extra stop, a
 * dropped drawable, the centre pin and the rider's dot. placeMarker adds a marker on first
 * placement and afterwards moves and re-icons the same marker. Camera events forwarded from the
 * map screen call updateRouteMarker, which redraws the centre pin at the camera target with an
 * icon chosen from the error state, a custom drawable, the camera filter and the pickup or
 * drop-off mode. While tracking is on, each new van position also pans the camera. resetMarkers
 * hides markers for reuse, while clearMarkers removes them so later placements add new ones.
 */
package via.rider.controllers.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.callbacks.BoundsCallback;
import via.rider.eventbus.event.ToggleStateEvent;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.LocationWithZoom;
import via.rider.model.StopType;
import via.rider.util.BackgroundExecutor;
import via.rider.util.BitmapUtils;
import via.rider.util.GeoUtils;

/**
 * Draws the ride's markers on the map: pickup, drop-off, the van (and a car for other suppliers),
 * the rider's location, and the centre pin ("route marker") that follows the camera while the
 * rider picks a pickup or drop-off spot. Reports the camera's centre to the bounds callback when
 * the map settles.
 */
public class MarkerController extends BaseMapController {

    /**
     * Tags are set on the markers and are keys of both stopIcons and getMarkerPaddingFor. The car
     * marker reuses TAG_VAN, so an icon stored under it also replaces the car's pin.
     */
    public static final String TAG_PICKUP = "pickup";
    public static final String TAG_DROPOFF = "dropoff";
    public static final String TAG_VAN = "van";

    /** The camera counts as on a point this close to it, in metres. */
    private static final double ON_ROUTE_METERS = 10;

    private final MapController mapController;
    @Nullable
    private Marker pickupMarker;
    @Nullable
    private Marker dropoffMarker;
    @Nullable
    private Marker vanMarker;
    @Nullable
    private Marker carMarker;
    @Nullable
    private Marker routeMarker;
    @Nullable
    private Marker stopMarker;
    @Nullable
    private Marker currentLocationMarker;
    @Nullable
    private Marker drawableMarker;
    @Nullable
    private Drawable routeDrawable;
    @Nullable
    private LatLngFilter cameraFilter;
    @Nullable
    private LatLngFilter visibilityFilter;
    @Nullable
    private BoundsCallback boundsCallback;
    /**
     * Pin the centre marker uses in its normal state: the pickup head after resetPickupView, the
     * drop-off head after showDropoffView.
     */
    @DrawableRes
    private int routePinRes = R.drawable.ic_pu_pin_head;
    /**
     * Whether the centre pin should be shown at all; updateRouteMarker hides it while this is
     * false.
     */
    private boolean routeMarkerVisible;
    private boolean tracking;
    /**
     * Set by showErrorState and cleared by resetPickupView, showDropoffView and resetMarkers.
     * While it is set, it overrides every other centre-pin icon.
     */
    private boolean errorState;
    /**
     * Replacement drawables keyed by marker tag; a null value put by setStopIcon counts the same
     * as no entry.
     */
    private final Map<String, Drawable> stopIcons = new HashMap<>();

    /**
     * googleMap may be null here. Until onMapReady supplies it, placements return without adding
     * markers and the centre pin is not drawn.
     */
    public MarkerController(@NonNull Activity activity, @Nullable GoogleMap googleMap, @NonNull MapController mapController) {
        super(activity, googleMap);
        this.mapController = mapController;
    }

    // ---- marker helpers

    @Nullable
    private Marker placeMarker(@Nullable Marker marker, @NonNull LatLng position, @DrawableRes int iconRes, @NonNull String tag) {
        // Without a map the passed marker, possibly null, comes back unchanged, so callers can
        // store the result unconditionally.
        if (googleMap == null) {
            return marker;
        }
        if (marker == null) {
            // Anchor (0.5, 1) puts the icon's bottom centre on the point, so a pin's tip marks the
            // spot.
            marker = googleMap.addMarker(new MarkerOptions().position(position)
                    .icon(iconFor(tag, iconRes)).anchor(0.5f, 1f));
            if (marker != null) {
                marker.setTag(tag);
            }
        } else {
            marker.setPosition(position);
            marker.setIcon(iconFor(tag, iconRes));
        }
        if (marker != null) {
            // Each placement re-applies the visibility filter at the new position.
            marker.setVisible(isVisibleAt(position));
        }
        return marker;
    }

    /**
     * The stop's own icon when one was set, else the given pin; the disabled pin is never replaced.
     */
    private BitmapDescriptor iconFor(@NonNull String tag, @DrawableRes int iconRes) {
        // Example: after setStopIcon(TAG_PICKUP, d), showPickupMarkerAt(p, true) draws d, but
        // showPickupMarkerAt(p, false) still draws marker_disabled.
        Drawable icon = stopIcons.get(tag);
        return icon != null && iconRes != R.drawable.marker_disabled
                ? fromDrawable(icon) : BitmapDescriptorFactory.fromResource(iconRes);
    }

    /**
     * Draws the pickup or dropoff marker (by tag) with this drawable from now on (null: the default pin).
     */
    public void setStopIcon(@NonNull String tag, @Nullable Drawable icon) {
        // The icon is kept for later placements. A null icon leaves an already drawn marker with
        // its current pin until it is placed again.
        stopIcons.put(tag, icon);
        Marker marker = TAG_PICKUP.equals(tag) ? pickupMarker : TAG_DROPOFF.equals(tag) ? dropoffMarker : null;
        if (marker != null && icon != null) {
            marker.setIcon(fromDrawable(icon));
        }
    }

    private static void remove(@Nullable Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    private static void setVisible(@Nullable Marker marker, boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    /**
     * With no filter, every point is shown.
     */
    private boolean isVisibleAt(@NonNull LatLng position) {
        return visibilityFilter == null || visibilityFilter.accept(position);
    }

    @Nullable
    private static LatLng toLatLng(@Nullable PlaceSuggestion place) {
        return place != null && place.getLatlng() != null ? place.getLatlng().getGoogleStyleLatLng() : null;
    }

    /**
     * Height in px of the resource drawn as a bitmap, or 0 when it cannot be turned into one; the
     * padding and offset getters build on this.
     */
    private int iconHeight(@DrawableRes int iconRes) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(activity, iconRes);
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    @DrawableRes
    private static int carIconFor(@Nullable RideSupplier supplier) {
        // Any supplier other than SHARED_TAXI, null included, gets the plain taxi pin.
        return supplier == RideSupplier.SHARED_TAXI ? R.drawable.shared_taxi_marker : R.drawable.taxi_marker;
    }

    // ---- map events

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The pin could not be drawn before a map existed, so it is drawn now.
        updateRouteMarker();
    }

    @Override
    public void onCameraMoved(float zoom, float padding) {
        updateRouteMarker();
    }

    @Override
    public void onMapIdle() {
        updateRouteMarker();
        // Reports the settled camera centre and zoom plus the visible region's north-east and
        // south-west corners, passing null corners when the region has no bounds.
        if (boundsCallback != null && googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            boundsCallback.onBoundsChanged(new LocationWithZoom(position.target, position.zoom),
                    bounds != null ? bounds.northeast : null, bounds != null ? bounds.southwest : null);
        }
    }

    @Override
    public void onMapScrolled() {
        // the rider moved the map: stop following the van
        tracking = false;
    }

    public void setBoundsCallback(@Nullable BoundsCallback callback) {
        this.boundsCallback = callback;
    }

    /**
     * Decides whether the centre pin shows the in-service or the out-of-service look.
     */
    public void setCameraFilter(@Nullable LatLngFilter filter) {
        cameraFilter = filter;
        updateRouteMarker();
    }

    /**
     * Decides which markers may be shown at all.
     */
    public void setVisibilityFilter(@Nullable LatLngFilter filter) {
        visibilityFilter = filter;
        // Only pickup and drop-off are re-checked at once; other markers pick up the new filter
        // the next time they are placed.
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker}) {
            if (marker != null) {
                marker.setVisible(isVisibleAt(marker.getPosition()));
            }
        }
    }

    // ---- centre pin

    void updateRouteMarker() {
        // getCameraTarget is null without a map. Past this check googleMap is therefore set, so
        // the addMarker below has a map.
        LatLng target = getCameraTarget();
        if (target == null) {
            return;
        }
        if (!routeMarkerVisible) {
            setVisible(routeMarker, false);
            return;
        }
        // Icon priority runs as follows: error pin first, then the custom drawable, then the
        // out-of-zone head when the camera filter rejects the target, and last the pickup or
        // drop-off head from routePinRes.
        BitmapDescriptor icon;
        if (errorState) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_disabled);
        } else if (routeDrawable != null) {
            icon = fromDrawable(routeDrawable);
        } else if (cameraFilter != null && !cameraFilter.accept(target)) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_ooz_pin_head);
        } else {
            icon = BitmapDescriptorFactory.fromResource(routePinRes);
        }
        // The pin is created on first need and afterwards only moved, re-iconed and made visible
        // again.
        if (routeMarker == null) {
            routeMarker = googleMap.addMarker(new MarkerOptions().position(target).icon(icon).anchor(0.5f, 1f));
        } else {
            routeMarker.setPosition(target);
            routeMarker.setIcon(icon);
            routeMarker.setVisible(true);
        }
    }

    private static BitmapDescriptor fromDrawable(@NonNull Drawable drawable) {
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and
        // createBitmap rejects sizes below 1. Each side is therefore clamped to at least 1 px;
        // ARGB_8888 keeps transparent areas transparent.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Nullable
    public Marker getRouteMarker() {
        return routeMarker;
    }

    public void showRouteMarkers() {
        routeMarkerVisible = true;
        updateRouteMarker();
    }

    public void hideRouteMarkers() {
        // The flag goes first so the next camera move does not bring the pin back.
        routeMarkerVisible = false;
        setVisible(routeMarker, false);
    }

    /**
     * The centre pin picks the pickup spot.
     */
    public void resetPickupView() {
        // Unlike showDropoffView, this does not switch the pin on; it only changes the look of a
        // pin that is already shown.
        errorState = false;
        routePinRes = R.drawable.ic_pu_pin_head;
        updateRouteMarker();
    }

    /**
     * The centre pin picks the drop-off spot.
     */
    public void showDropoffView() {
        errorState = false;
        routePinRes = R.drawable.ic_do_pin_head;
        showRouteMarkers();
    }

    /**
     * The centre pin is shown again after a route was drawn.
     */
    public void showRouteView() {
        showRouteMarkers();
    }

    public void showErrorState(@Nullable APIError error) {
        errorState = true;
        updateRouteMarker();
    }

    public void updateMarkerState(@NonNull ToggleStateEvent event) {
        // Visibility comes from the event, and an expanded state draws the existing pin at half
        // opacity.
        routeMarkerVisible = event.isVisible();
        if (routeMarker != null) {
            routeMarker.setAlpha(event.isExpanded() ? 0.5f : 1f);
        }
        updateRouteMarker();
    }

    /**
     * The centre pin is drawn with this drawable (null: the default pin).
     */
    public void setDrawable(@Nullable Drawable drawable) {
        routeDrawable = drawable;
        updateRouteMarker();
    }

    /**
     * Shows the drawable as the centre pin.
     */
    public void showDrawable(@Nullable Drawable drawable) {
        setDrawable(drawable);
        showRouteMarkers();
    }

    /**
     * Drops a marker with the drawable at the camera's centre.
     */
    public void setDrawableOnMap(@Nullable Drawable drawable) {
        // Only one dropped drawable exists at a time. The previous one is removed first, even when
        // the new drawable is null or there is no camera target.
        remove(drawableMarker);
        drawableMarker = null;
        LatLng target = getCameraTarget();
        if (drawable != null && target != null) {
            drawableMarker = googleMap.addMarker(new MarkerOptions().position(target).icon(fromDrawable(drawable)).anchor(0.5f, 1f));
        }
    }

    /**
     * Example: a point 8 m from the camera target counts as on route, while one 12 m away does
     * not. A null point or a missing map gives false.
     */
    public boolean isCameraOnRoute(@Nullable LatLng latLng) {
        LatLng target = getCameraTarget();
        return latLng != null && target != null && SphericalUtil.computeDistanceBetween(latLng, target) <= ON_ROUTE_METERS;
    }

    public void moveCameraTo(@NonNull LatLng latLng) {
        // Skipped while the map is disabled through setMapEnabled(false), which also keeps van
        // tracking from moving the camera.
        if (googleMap != null && isMapEnabled()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    // ---- pickup / drop-off / stop

    @Nullable
    public Marker getPickupMarker() {
        return pickupMarker;
    }

    @Nullable
    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    public void showPickupMarkerAt(@NonNull LatLng latLng, boolean inServiceArea) {
        // Visibility is forced on right after placement, whatever the visibility filter decided
        // inside placeMarker.
        pickupMarker = placeMarker(pickupMarker, latLng, inServiceArea ? R.drawable.pickup_marker : R.drawable.marker_disabled, TAG_PICKUP);
        setVisible(pickupMarker, true);
    }

    public void showPickupMarker() {
        setVisible(pickupMarker, true);
    }

    public void hidePickupMarker() {
        setVisible(pickupMarker, false);
    }

    public void showDropoffMarker() {
        setVisible(dropoffMarker, true);
    }

    public void hideDropoff() {
        setVisible(dropoffMarker, false);
    }

    /**
     * Marks the chosen stop at the given place (the camera's centre when null).
     */
    public void showStopMarker(@NonNull StopType stopType, @Nullable LatLng position) {
        LatLng at = position != null ? position : getCameraTarget();
        // With no position given and no map, there is nowhere to place the marker, so nothing
        // happens.
        if (at == null) {
            return;
        }
        if (stopType == StopType.PICKUP) {
            showPickupMarkerAt(at, true);
        } else if (stopType == StopType.DROPOFF || stopType == StopType.PRESCHEDULED_DROPOFF) {
            dropoffMarker = placeMarker(dropoffMarker, at, R.drawable.dropoff_marker, TAG_DROPOFF);
        } else {
            // All other stop types share one marker tagged with the type's name. A stop icon can
            // be set for it under that name, and the marker moves whenever another such type is
            // shown.
            stopMarker = placeMarker(stopMarker, at, R.drawable.marker_destination, stopType.name());
        }
    }

    public int getPickupMarkerPadding() {
        return iconHeight(R.drawable.pickup_marker);
    }

    public int getPickupOffset() {
        // Half the icon height is, with the bottom-centre anchor, the distance from the point up
        // to the icon's middle. For example, a 96 px pin gives padding 96 and offset 48.
        return getPickupMarkerPadding() / 2;
    }

    public int getDropoffOffset() {
        return iconHeight(R.drawable.dropoff_marker) / 2;
    }

    /**
     * Room (px) to keep above the marker with this tag so its icon stays on screen.
     */
    public int getMarkerPaddingFor(@NonNull String tag) {
        // A switch on a String compares with equals; unknown tags, including a stop type's name,
        // get 0.
        switch (tag) {
            case TAG_PICKUP:
                return getPickupMarkerPadding();
            case TAG_DROPOFF:
                return iconHeight(R.drawable.dropoff_marker);
            case TAG_VAN:
                return getVanMarkerPadding();
            default:
                return 0;
        }
    }

    // ---- van, car, rider

    /**
     * The van marker; placed at the camera's centre (hidden) when there is none yet.
     */
    @Nullable
    public Marker getVanMarker() {
        // Created lazily at the camera centre and kept hidden, so callers get a marker before any
        // van position arrives; the result is null without a map.
        if (vanMarker == null) {
            LatLng target = getCameraTarget();
            if (target != null) {
                vanMarker = placeMarker(null, target, R.drawable.van_marker, TAG_VAN);
                setVisible(vanMarker, false);
            }
        }
        return vanMarker;
    }

    @Nullable
    public Marker getVanMarkerOrNull() {
        return vanMarker;
    }

    public int getVanMarkerPadding() {
        return iconHeight(R.drawable.van_marker);
    }

    public int getVanMarkerOffset() {
        return getVanMarkerPadding() / 2;
    }

    public void showVanAt(@NonNull LatLng latLng) {
        vanMarker = placeMarker(vanMarker, latLng, R.drawable.van_marker, TAG_VAN);
        setVisible(vanMarker, true);
        // While tracking, every van update pans the camera after the marker has moved.
        if (tracking) {
            moveCameraTo(latLng);
        }
    }

    public void showVanMarker() {
        setVisible(vanMarker, true);
    }

    public void hideVan() {
        setVisible(vanMarker, false);
    }

    public void clearVanMarkers() {
        // Removing rather than hiding means the next showVanAt or showCarMarker adds a new marker.
        remove(vanMarker);
        vanMarker = null;
        remove(carMarker);
        carMarker = null;
    }

    public void showCarMarker(@NonNull LatLng latLng, @Nullable RideSupplier rideSupplier, boolean isLiveMode) {
        carMarker = placeMarker(carMarker, latLng, carIconFor(rideSupplier), TAG_VAN);
        if (carMarker != null) {
            carMarker.setVisible(true);
            // a position that is not live is drawn faded
            carMarker.setAlpha(isLiveMode ? 1f : 0.5f);
        }
    }

    public void hideCarMarker() {
        setVisible(carMarker, false);
    }

    public void showCurrentLocation() {
        // The fix arrives through a callback, so the fix and the map are both checked before
        // drawing. The dot is anchored at its centre, unlike the pins.
        BackgroundExecutor.getInstance().requestLocation((android.location.Location fix) -> {
            if (fix == null || googleMap == null) {
                return;
            }
            LatLng location = GeoUtils.toLatLng(fix);
            if (currentLocationMarker == null) {
                currentLocationMarker = googleMap.addMarker(new MarkerOptions().position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot)).anchor(0.5f, 0.5f));
            } else {
                currentLocationMarker.setPosition(location);
                currentLocationMarker.setVisible(true);
            }
        });
    }

    public void hideCurrentLocation() {
        setVisible(currentLocationMarker, false);
    }

    /**
     * Follows the van: the camera moves with each new van position until stopped or the rider
     * scrolls the map.
     */
    public void startTracking(@NonNull MapController controller) {
        // The flag is set even with no visible van; the camera then first moves on the next
        // showVanAt.
        tracking = true;
        if (vanMarker != null && vanMarker.isVisible()) {
            moveCameraTo(vanMarker.getPosition());
        }
    }

    public void stopTracking() {
        tracking = false;
    }

    /**
     * Places pickup, drop-off and (when asked) the van from the ride of a heartbeat.
     */
    public void updateRideMarkers(@Nullable HeartBeatResponse response, boolean showCar) {
        RideInfo rideInfo = response != null && response.getCurrentRideDetails() != null
                ? response.getCurrentRideDetails().getRideInfo() : null;
        // Without a current ride nothing changes, so markers already on the map stay as they are.
        if (rideInfo == null) {
            return;
        }
        // The pickup stop's location is preferred, with the ride's origin as fallback, and
        // drop-off likewise falls back to the destination. Pickup always gets the in-service pin.
        LatLng pickup = rideInfo.getPickup() != null ? toLatLng(rideInfo.getPickup().getLocation()) : toLatLng(rideInfo.getOrigin());
        if (pickup != null) {
            showPickupMarkerAt(pickup, true);
        }
        LatLng dropoff = rideInfo.getDropoff() != null ? toLatLng(rideInfo.getDropoff().getLocation()) : toLatLng(rideInfo.getDestination());
        if (dropoff != null) {
            dropoffMarker = placeMarker(dropoffMarker, dropoff, R.drawable.dropoff_marker, TAG_DROPOFF);
        }
        LatLng van = rideInfo.getVanInfo() != null ? toLatLng(rideInfo.getVanInfo().getCurrentLocation()) : null;
        // With showCar false or no van location, the van is hidden but kept for reuse.
        if (van != null && showCar) {
            showVanAt(van);
        } else {
            hideVan();
        }
    }

    /**
     * Hides every marker and forgets the picked spots' look, keeping the markers for reuse.
     */
    public void resetMarkers() {
        // The centre pin and the rider's location dot are not in this list and keep their
        // visibility. routePinRes and the stop icons are kept as well.
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, vanMarker, carMarker, stopMarker, drawableMarker}) {
            setVisible(marker, false);
        }
        errorState = false;
        routeDrawable = null;
        tracking = false;
    }

    /**
     * Removes every marker from the map.
     */
    public void clearMarkers() {
        // Fields are nulled after removal so later calls add fresh markers instead of touching
        // removed ones. Filters, the bounds callback, stop icons and the pin mode are kept.
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, vanMarker, carMarker, stopMarker, drawableMarker, routeMarker, currentLocationMarker}) {
            remove(marker);
        }
        pickupMarker = null;
        dropoffMarker = null;
        vanMarker = null;
        carMarker = null;
        stopMarker = null;
        drawableMarker = null;
        routeMarker = null;
        currentLocationMarker = null;
        tracking = false;
    }
}
