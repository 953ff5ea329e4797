/*
 * Coordinates one Google map for the booking, wait-for-ride and in-ride screens by passing map
 * events and commands on to sub-controllers for the van and camera, markers, service areas,
 * shuttles, POIs and walking routes. Map callbacks fan out to those controllers first and then to
 * the registered camera listeners, which are walked over a copy of their list. Two flags record
 * whether the rider moved the map in ride or wait-for-ride mode, and while one is set the matching
 * automatic framing of the vehicle is skipped until the flag is cleared. The two location buttons
 * alternate between framing the pickup with the rider and framing the pickup or drop-off with the
 * vehicle, start rider-location or van tracking, and log zoom clicks. The map padding is built
 * from separate top, bottom, info-window and sideways-offset fields.
 */
package via.rider.controllers.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.FavoritePickupDropoffActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.ho.data.WalkingRoutesHolder;
import via.rider.components.ClickListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.ShuttleRouteListener;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.BaseSelectionDialog;
import via.rider.eventbus.event.SelectEvent;
import via.rider.eventbus.event.ToggleStateEvent;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.infra.frontend.error.APIError;
import via.rider.interfaces.CameraListener;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.AnimationFinishedCallback;
import via.rider.listeners.LocationResultCallback;
import via.rider.listeners.MapCameraListener;
import via.rider.listeners.MapEventListener;
import via.rider.listeners.RouteState;
import via.rider.callbacks.BoundsCallback;
import via.rider.callbacks.MapCallback;
import via.rider.callbacks.VisibilityCallback;
import via.rider.model.AddressModel;
import via.rider.model.CarLocationKind;
import via.rider.model.LocationWithZoom;
import via.rider.model.MapPinType;
import via.rider.model.RouteEndpoints;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.PermissionHelper;
import via.rider.infra.InfraConsts;

public class MapController extends BaseMapController implements MapEventListener, BoundsCallback {
    private VanController vanController;
    private WalkingRouteMap tripController;
    private ShuttleController shuttleController;
    /**
     * Public, unlike the other sub-controllers, and most service-area and polygon queries below go
     * straight to it.
     */
    public ServiceAreaController routeController;
    private MarkerController markerController;
    private PoiController poiController;
    private CurrentLocationButton locationButton;
    private InRideLocationButton inRideButton;
    private ZoomTrackingRepository zoomRepository;
    private RideRepository rideRepository;
    private BoundsCallback boundsCallback;
    /**
     * The ride route drawing; it supplies the route flags for zoom analytics and is what
     * resetRoute clears, and both skip it while null.
     */
    private RideRouteMap listener;
    /**
     * Camera target captured on ACTION_DOWN, so that ACTION_UP can measure how far the rider
     * dragged the map; it is cleared once a drag has stopped tracking.
     */
    private LatLng lastCameraTarget = null;
    private PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Last rider fix accepted by the my-location listener; it is only written while a pickup
     * marker exists, and it both throttles that listener and feeds getCurrentLocation.
     */
    private Location lastLocation;
    /**
     * Set by the first camera move while the in-ride button is visible; while true,
     * showVanInRideOnMap leaves the camera alone.
     */
    private boolean mIsMapMovedInRideMode = false;
    /**
     * Set on a camera move during a stored ride while the location button is visible; while true,
     * showVanInWaitForRideOnMap does nothing.
     */
    private boolean mIsMapMovedInWaitForRideMode = false;
    /**
     * Starts at the same dimension the constructor gives the map, so the first applyMapPadding
     * keeps that top inset.
     */
    private int mapPaddingTop = activity.getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top);
    private int mapPaddingBottom = 0;
    /**
     * Positive values become left padding and negative values become right padding in
     * applyMapPadding.
     */
    private int horizontalOffset = 0;
    private int infoWindowOffset = 0;
    /**
     * Only stored and read back here; the map code in this class does not consult it itself.
     */
    private boolean pickupLocked = false;
    @Nullable
    private String addressText;
    @Nullable
    private ProposalButtonsController buttonsController;
    @Nullable
    private ResizableViewController resizableViewController;
    /**
     * Iterated only through copies, so a listener may add or remove listeners while being notified
     * without a ConcurrentModificationException.
     */
    private final List<CameraListener> cameraListeners = new ArrayList<>();

    public MapController(Activity activity, GoogleMap googleMap, MapCallback callback) {
        super(activity, googleMap);
        // Top padding keeps the centre pin clear of the screen's top edge; the sides and bottom
        // start at 0 until applyMapPadding runs.
        googleMap.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top), 0, 0);
        googleMap.setIndoorEnabled(false);
        googleMap.setOnCameraMoveStartedListener(reason -> {
            // A copy is walked so that a listener may unregister itself from inside
            // onCameraMoveStarted.
            for (CameraListener cameraListener : new ArrayList<>(cameraListeners)) {
                cameraListener.onCameraMoveStarted(reason);
            }
        });

        logger.debug("BOOK_FLOW, enableGestures 5");
        // Gestures are set up before the sub-controllers exist, so enableGestures depends only on
        // the map and on the accessibility service.
        enableGestures();
        vanController = new VanController(activity, googleMap, callback);
        // The marker controller gets this instance as its map event listener, so its events come
        // back through the forwarding methods below.
        markerController = new MarkerController(activity, googleMap, this);
        routeController = new ServiceAreaController(activity, googleMap);
        shuttleController = new ShuttleController(activity, googleMap);
        poiController = new PoiController(activity, googleMap);
        tripController = new WalkingRouteMap(activity,googleMap);

        zoomRepository = new ZoomTrackingRepository(activity);
        rideRepository = new RideRepository(activity);
    }

    private void checkMapMovedInRideMode() {
        // Only the first move after a reset flips the button: for example CAR_DROPOFF becomes
        // CURRENT_CAR_LOCATION, and later moves leave it alone until the flag is cleared by a
        // button click, by resetRideMode or by the button being GONE.
        if (inRideButton != null && inRideButton.getVisibility() == View.VISIBLE && !mIsMapMovedInRideMode) {
            logger.debug("IN_RIDE, checkMapMovedInRideMode, change button type");
            mIsMapMovedInRideMode = true;
            CarLocationKind type = inRideButton.getButtonType() == CarLocationKind.CAR_DROPOFF
                    ? CarLocationKind.CURRENT_CAR_LOCATION
                    : CarLocationKind.CAR_DROPOFF;
            inRideButton.setButtonType(type);
        } else if (inRideButton != null && inRideButton.getVisibility() == View.GONE) {
            mIsMapMovedInRideMode = false;
        }
    }

    private void checkMapMovedInWaitForRideMode() {
        // Outside a stored ride the flag is left as it is; the null check guards the Optional
        // itself before isPresent is asked.
        if (rideRepository.getRideId() != null && rideRepository.getRideId().isPresent()) {
            if (locationButton != null && locationButton.getVisibility() == View.VISIBLE && !mIsMapMovedInWaitForRideMode) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = true");
                mIsMapMovedInWaitForRideMode = true;
            } else if (locationButton != null && locationButton.getVisibility() == View.GONE) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = false");
                mIsMapMovedInWaitForRideMode = false;
            }
        }
    }

    private boolean hasPickupVanAndCar() {
        // All three markers must exist; bindLocationButton uses this to send a SelectEvent instead
        // of locating the rider.
        return getPickupMarker() != null && getDropoffMarker() != null && getVanMarker() != null;
    }

    public boolean isPoiNearby(LatLng latLng) {
        // False while the POI controller is null; otherwise the nearness rule is the POI
        // controller's own.
        return poiController != null && poiController.isPoiNearby(latLng);
    }

    public boolean isPoiMarker(LatLng latLng) {
        // Unlike isPoiNearby, this asks for a POI at the exact spot and does not check the POI
        // controller for null.
        return getPoiAt(latLng) != null;
    }

    /**
     * True when a POI lies at the tapped spot, so its selection popup will answer.
     */
    public boolean isSelectedPoi(LatLng latLng) {
        return isPoiNearby(latLng);
    }

    /**
     * True when one of the rider's saved favorites lies at exactly this spot.
     */
    public boolean isFavoriteMarker(LatLng latLng) {
        // The lookup uses the exact coordinates, so a point a fraction off a saved favorite is not
        // matched; a null point is false.
        return latLng != null && FavoritesAddressRepository.getInstance().getFavorite(latLng.latitude, latLng.longitude) != null;
    }

    /**
     * The position of the favorite with this id among home, work and the others in saved order;
     * -1 when there is none.
     */
    public int getFavoriteIndex(String id) {
        // Indices are fixed: 0 is home, 1 is work and custom favorites start at 2 in their saved
        // order, so the third custom favorite returns 4.
        FavoritesAddressRepository repository = FavoritesAddressRepository.getInstance();
        List<AddressModel> favorites = new ArrayList<>();
        favorites.add(repository.getHomeFavorite());
        favorites.add(repository.getWorkFavorite());
        favorites.addAll(repository.getCustomFavoritesOrdered());
        for (int i = 0; i < favorites.size(); i++) {
            // The id is turned into a string with String.valueOf before comparing, so numeric ids
            // match their decimal text.
            if (String.valueOf(favorites.get(i).getId()).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isRouteShownAtCamera() {
        // Tests the camera's centre, not any marker, against the service-area polygons.
        return routeController.isWithinPolygons(getCameraTarget());
    }

    @Nullable
    public PoiEntity getPoiForLocation(LatLng latLng){
        return poiController.getPoiForLocation(latLng);
    }

    @Nullable
    public PoiEntity getPoiAt(LatLng latLng){
        return poiController.getPoiAt(latLng);
    }

    public ServicePolygon getManualWhitelistPolygonAt(LatLng latLng) {
        return routeController != null ? routeController.getManualWhitelistPolygonAt(latLng) : null;
    }

    public boolean isSharedRide(LatLng latLng) {
        // True when any one of these five suppliers is allowed at the point; the allowed rule
        // itself belongs to the service-area controller.
        return routeController.isLocationAllowed(latLng, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA,
                RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE);
    }

    public boolean hasRouteTasks() {
        return routeController.hasRouteTasks();
    }

    public boolean isPolygonDataLoaded() {
        return routeController.isPolygonDataLoaded();
    }

    @Nullable
    public String getServiceAreaName() {
        return routeController.getServiceAreaName();
    }

    public ServicePolygon getServicePolygonAt(LatLng location, boolean isDropoff) {
        return routeController.getServicePolygonAt(location, isDropoff);
    }

    public ServicePolygon getAllowedPolygonAt(LatLng location, boolean isDropoff) {
        return routeController.getAllowedPolygonAt(location, isDropoff);
    }

    @Nullable
    public ServicePolygon getPolygonContaining(LatLng location) {
        return routeController.getPolygonContaining(location);
    }

    public CameraPosition getCityCameraPosition(Context context) {
        // The rest of this block passes straight to the service-area controller and adds no logic
        // of its own.
        return routeController.getCityCameraPosition(context);
    }

    public CameraUpdate getCameraUpdateForMarker(Marker marker, boolean isDropoff, CameraPosition cityPos, double polygonRadius) {
        return routeController.getCameraUpdateForMarker(marker, isDropoff, cityPos, polygonRadius);
    }

    @Nullable
    public List<ServicePolygon> getRoutePoints() {
        return routeController.getPolygons();
    }

    public Marker getVanMarker() {
        return markerController.getVanMarker();
    }

    public Marker getVanMarkerOrNull() {
        return markerController.getVanMarkerOrNull();
    }

    public int getVanMarkerPadding() {
        // These marker getters fall back to 0 while the marker controller is null, unlike the
        // marker getters just above, which call it directly.
        return markerController != null ? markerController.getVanMarkerPadding() : 0;
    }

    public int getVanMarkerOffset() {
        return markerController != null ? markerController.getVanMarkerOffset() : 0;
    }

    public Marker getPickupMarker() {
        return markerController.getPickupMarker();
    }

    @Nullable
    public LatLng getPickupLocation() {
        Marker marker = getPickupMarker();
        // Null when the marker has not been created; otherwise the marker's current position,
        // which moves as the marker is dragged or re-placed.
        return marker != null ? marker.getPosition() : null;
    }

    @Nullable
    public LatLng getDropoffLocation() {
        Marker marker = getDropoffMarker();
        return marker != null ? marker.getPosition() : null;
    }

    /**
     * The rider's last known position: the last fix tracking saw, else the map's own location dot.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public LatLng getCurrentLocation() {
        Location location = lastLocation;
        // The fallback is used only while the map's my-location layer is on; getMyLocation is
        // deprecated but still answers for that layer.
        if (location == null && googleMap != null && googleMap.isMyLocationEnabled()) {
            location = googleMap.getMyLocation();
        }
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * The pickup or drop-off marker whose info window (the ETA bubble) is open, else null.
     */
    @Nullable
    public Marker getInfoWindowMarker() {
        Marker pickup = getPickupMarker();
        // The pickup wins when both bubbles happen to be open.
        if (pickup != null && pickup.isInfoWindowShown()) {
            return pickup;
        }
        Marker dropoff = getDropoffMarker();
        return dropoff != null && dropoff.isInfoWindowShown() ? dropoff : null;
    }

    /**
     * Closes the ETA bubbles of the pickup and drop-off markers.
     */
    public void clearEtaMarkers() {
        if (getPickupMarker() != null) {
            getPickupMarker().hideInfoWindow();
        }
        if (getDropoffMarker() != null) {
            getDropoffMarker().hideInfoWindow();
        }
    }

    public int getPickupMarkerPadding() {
        return markerController != null ? markerController.getPickupMarkerPadding() : 0;
    }

    public int getPickupOffset() {
        return markerController != null ? markerController.getPickupOffset() : 0;
    }

    public int getDropoffOffset() {
        return markerController != null ? markerController.getDropoffOffset() : 0;
    }

    public int getDropoffPadding() {
        return markerController != null ? markerController.getMarkerPaddingFor(MarkerController.TAG_DROPOFF) : 0;
    }

    public LatLngBounds getVisibleBounds() {
        try {
            // The projection can throw while the map has no size yet; the fallback is a degenerate
            // box at (0, 0), so nearly any real location tests as outside it and the location
            // button pulses.
            return googleMap.getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalArgumentException ignore) {
            return LatLngBounds.builder().include(new LatLng(0, 0)).build();
        }
    }

    public WalkingRouteMap getTripController() { return tripController; }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The base class takes the map first; the van, marker and service-area controllers then
        // follow in a fixed order, while the shuttle, POI and walking-route controllers get
        // nothing here.
        super.onMapReady(googleMap);
        vanController.onMapReady(googleMap);
        markerController.onMapReady(googleMap);
        routeController.onMapReady(googleMap);
    }

    @Override
    public void onCameraMoved(float zoom, float padding) {
        vanController.onCameraMoved(zoom, padding);
        markerController.onCameraMoved(zoom, padding);
        routeController.onCameraMoved(zoom, padding);
        // After forwarding, every camera move may flip the in-ride button and update the
        // wait-for-ride flag.
        checkMapMovedInRideMode();

        checkMapMovedInWaitForRideMode();
    }

    public void onCameraChanged(CameraPosition cameraPosition) {
        routeController.onCameraChanged(cameraPosition);
        // Fresh filters are installed on each change so that POIs and markers are shown only
        // inside the current service area.
        poiController.setVisibilityFilter(latLng -> routeController.isInServiceArea(latLng));
        markerController.setCameraFilter(latLng -> routeController.isInServiceArea(latLng));
    }

    @Override
    public void onViewportChanged(float zoomLevel, float padding) {
        vanController.onViewportChanged(zoomLevel, padding);
        markerController.onViewportChanged(zoomLevel, padding);
        routeController.onViewportChanged(zoomLevel, padding);
    }

    @Override
    public void onMapTouchEvent(MotionEvent event) {
        if (event == null) return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                logger.debug("USER INTERACTION WITH MAP: ACTION_DOWN");
                if (googleMap != null) {
                    // Remembers where the camera pointed when the finger went down.
                    lastCameraTarget = googleMap.getCameraPosition().target;
                }
                break;

            case MotionEvent.ACTION_UP:
                logger.debug("USER INTERACTION WITH MAP: ACTION_UP");
                if (lastCameraTarget != null && googleMap != null) {
                    // SphericalUtil returns metres: a drag that moves the target 150 m stops
                    // rider-location tracking, while one of 100 m or less leaves it on and keeps
                    // the stored start for the next ACTION_UP.
                    double distance = SphericalUtil.computeDistanceBetween(googleMap.getCameraPosition().target, lastCameraTarget);
                    if (distance > 100) {
                        logger.debug("USER INTERACTION WITH MAP: ACTION_UP. Stopping tracking van/user location");
                        // Clearing the start means a later ACTION_UP without a new ACTION_DOWN
                        // cannot stop tracking again.
                        lastCameraTarget = null;
                        logger.debug("LOC_TRACKING: stopLocationTracking() 2");
                        stopLocationTracking();
                    }
                }
                break;
        }
    }

    @Override
    public void onMapDoubleTapped() {
        logger.debug("IN_RIDE_SCROLL, onDoubleTap()");
        vanController.onMapDoubleTapped();
        markerController.onMapDoubleTapped();
        routeController.onMapDoubleTapped();
    }

    @Override
    public void onMapScrolled() {
        logger.debug("IN_RIDE_SCROLL, onScrolled()");
        vanController.onMapScrolled();
        markerController.onMapScrolled();
        routeController.onMapScrolled();
    }

    /**
     * Camera listeners are told after the controllers; a listener may remove itself meanwhile.
     */
    @Override
    public void onMapIdle() {
        vanController.onMapIdle();
        markerController.onMapIdle();
        routeController.onMapIdle();
        // Controllers settle before the camera listeners hear of the idle camera, so listeners see
        // the controllers' updated state.
        for (CameraListener cameraListener : new ArrayList<>(cameraListeners)) {
            cameraListener.onCameraIdle();
        }
    }

    /**
     * Told when the camera starts moving and when it comes to rest, until removed.
     */
    public void addCameraListener(@NonNull CameraListener cameraListener) {
        // A duplicate registration is ignored, so each listener is told once per event and one
        // remove call fully unregisters it.
        if (!cameraListeners.contains(cameraListener)) {
            cameraListeners.add(cameraListener);
        }
    }

    public void removeCameraListener(@NonNull CameraListener cameraListener) {
        cameraListeners.remove(cameraListener);
    }

    /**
     * A screen that follows the camera for as long as it is registered.
     */
    public void addCameraMoveListener(@NonNull MapCameraListener cameraListener) {
        // MapCameraListener is passed to addCameraListener, so it is a CameraListener, and the
        // same duplicate rule applies.
        addCameraListener(cameraListener);
    }

    @Override
    public void setMapEnabled(boolean enabled) {
        vanController.setMapEnabled(enabled);
        markerController.setMapEnabled(enabled);
        routeController.setMapEnabled(enabled);
    }

    public void enableGestures() {
        if (googleMap != null) {
            // Touch exploration (TalkBack) is read from the application's accessibility service on
            // every call.
            boolean isTalkBackEnabled = ((AccessibilityManager) ViaRiderApplication.getInstance()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            // All gestures are switched off first, and only zoom and scroll come back, and only
            // without TalkBack; rotate and tilt therefore always stay off.
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(!isTalkBackEnabled);
            uiSettings.setScrollGesturesEnabled(!isTalkBackEnabled);
            uiSettings.setMapToolbarEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, mGoogleMap == null");
        }
    }

    public void disableGestures(){
        if(googleMap != null) {
            UiSettings uiSettings = googleMap.getUiSettings();
            // Only gestures are switched off; compass, toolbar and the other settings keep
            // whatever enableGestures last set.
            uiSettings.setAllGesturesEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, googleMap == null");
        }
    }

    public void setCallbacks(WalkingRouteMap.WalkingPathDrawer.WalkingPathCallback pathCallback, LatLngProvider provider) {
        // When the walking path appears the van marker is hidden; when it disappears the pickup
        // marker is put back at the provider's position, read at that moment.
        tripController.setCallbacks(pathCallback, new VisibilityCallback() {
            @Override
            public void onShow() {
                hideVan();
            }
            @Override
            public void onHide() {
                showPickupMarkerAt(provider.getLatLng());
            }
        });
    }

    public void showVanInRideOnMap(@NonNull LatLng destination, @Nullable LatLng waypoint) {
        // Once the rider has moved the map in ride mode, van updates no longer move the camera
        // until the flag is cleared.
        if (mIsMapMovedInRideMode) {
            return;
        }

        logger.debug("IN_RIDE, showVanInRideOnMap; " + destination);
        // Without a van marker the route starts at the destination itself.
        LatLng start = getVanMarker() != null ? getVanMarker().getPosition() : destination;
        // A CAR_DROPOFF button centres on the van alone; any other type shows the van's route
        // through the waypoint.
        if (inRideButton != null && inRideButton.getButtonType().equals(CarLocationKind.CAR_DROPOFF)) {
            vanController.centerOnVan(start, null);
        } else {
            vanController.showVanRoute(start, waypoint, true);
        }
    }

    public void clearVanMarkers() {
        markerController.clearVanMarkers();
    }

    /**
     * Compares the van's position with the pickup; 30 m or more counts as far. Without a pickup the
     * van counts as near.
     */
    public boolean isVanFarFromPickup() {
        // Falls back to the van's own position when there is no pickup, which gives a distance of
        // 0 m.
        LatLng from = GeoUtils.toLatLng(vanController.getVanLocation());
        LatLng to = getPickupLocation() != null ? getPickupLocation() : from;
        double distance = SphericalUtil.computeDistanceBetween(from, to);
        // Distances are in metres, so 29.9 m is near and 30.0 m is far.
        return distance >= 30.0;
    }

    public void moveVanTo(@NonNull LatLng latLng) {
        vanController.moveVan(latLng);
    }

    public void resetMarkers() {
        markerController.resetMarkers();
    }

    public void centerOnRoute() {
        // Needs a route marker; its position becomes the service-area focus.
        routeController.focusOn(getRouteMarker().getPosition());
    }

    public void clearMarkers() {
        markerController.clearMarkers();
    }

    public void updateRideMarkers(HeartBeatResponse response, boolean showCar) {
        markerController.updateRideMarkers(response, showCar);
    }

    public void showShuttle(SuggestedProposalPresenter presenter, RideSupplier supplier) {
        shuttleController.showShuttle(presenter, markerController,supplier);
    }

    public void showShuttleAt(LatLng latLng, RideSupplier rideSupplier,
                              int zoomLevel, SuggestedProposalPresenter presenter) {
        shuttleController.showShuttleAt(latLng, rideSupplier, zoomLevel, presenter, markerController);
    }

    public void showShuttleRoute(boolean animate, RideSupplier rideSupplier,
                                 int zoomLevel, SuggestedProposalPresenter presenter, ShuttleRouteListener shuttleListener) {
        shuttleController.showShuttleRoute(animate, rideSupplier, zoomLevel, presenter, markerController, shuttleListener);
    }

    public void resetShuttle() {
        shuttleController.resetShuttle();
    }

    public void showCarMarker(LatLng latLng, RideSupplier rideSupplier, boolean isLiveMode) {
        markerController.showCarMarker(latLng, rideSupplier, isLiveMode);
    }

    public void showStopMarker(@NonNull StopType stopType) {
        markerController.showStopMarker(stopType, null);
    }

    public boolean isCameraOnRoute(LatLng latLng) {
        return markerController.isCameraOnRoute(latLng);
    }

    public boolean isNearby(LatLng latLng) {
        return poiController.isNearby(latLng);
    }

    public void showPickupMarker() {
        markerController.showPickupMarker();
    }

    public void showCurrentLocation() {
        markerController.showCurrentLocation();
    }

    public void hideCurrentLocation() {
        markerController.hideCurrentLocation();
    }

    public void showRouteMarkers() {
        markerController.showRouteMarkers();
    }

    public void hideRouteMarkers() {
        markerController.hideRouteMarkers();
    }

    public void refreshRouteMarkers() {
        // Despite the method's name, only dimming is switched on in the service-area controller.
        routeController.enableDimming();
    }

    public void hideCarMarker() {
        markerController.hideCarMarker();
    }

    public void hideDropoff() {
        markerController.hideDropoff();
    }

    public void showDropoffMarker() {
        markerController.showDropoffMarker();
    }

    /**
     * Places the drop-off marker there and moves the camera to it; the callback runs once the
     * camera is there.
     */
    public void showDropoffMarker(LatLng latLng, String title, boolean animate, int padding, AnimationFinishedCallback callback) {
        // The marker is placed before the camera moves, so it is already on the map when the
        // callback runs.
        setDropoffPosition(latLng);
        showLocation(latLng, title, animate, padding, callback);
    }

    public Marker getDropoffMarker() {
        return markerController.getDropoffMarker();
    }

    public Marker getRouteMarker() {
        return markerController.getRouteMarker();
    }

    public void showVanMarker() {
        markerController.showVanMarker();
    }

    public void hideVan() {
        markerController.hideVan();
    }

    public boolean isInServiceArea(LatLng latLng) {
        return routeController.isInServiceArea(latLng);
    }

    public void drawPickupRoute(RouteEndpoints endpoints) {
        tripController.drawPickupRoute(endpoints);
    }

    public void drawDropoffRoute(RouteEndpoints endpoints, WalkingRoutesHolder walkingRoutes) {
        tripController.drawDropoffRoute(endpoints, walkingRoutes.isBoarded());
    }

    public void stopVanTracking() {
        // Marker tracking stops first, then rider-location tracking, so afterwards neither drives
        // the camera.
        markerController.stopTracking();

        logger.debug("LOC_TRACKING: stopLocationTracking() 1");
        stopLocationTracking();
    }

    private void startVanTracking() {
        logger.debug("LOC_TRACKING: startVanTracking() 4");
        // Rider-location tracking stops before van tracking starts; van tracking reports through
        // this instance's onBoundsChanged.
        stopLocationTracking();

        logger.debug("LOC_TRACKING: startVanTracking()");
        markerController.startTracking(this);
    }

    public void refreshLocationButton() {
        if (locationButton != null) {
            // Only stops the pulse; the button's type and visibility stay as they are.
            locationButton.stopPulsing();
        }
    }

    public void showPickupMarkerAt(LatLng latLng) {
        // The service-area test is made here, so the marker controller is told whether the new
        // pickup lies inside an area.
        markerController.showPickupMarkerAt(latLng, isInServiceArea(latLng));
    }

    public void showVanAt(LatLng latLng) {
        markerController.showVanAt(latLng);
    }

    public void hidePickupMarker() {
        markerController.hidePickupMarker();
    }

    public void moveCameraTo(LatLng latLng) {
        markerController.moveCameraTo(latLng);
    }

    /**
     * Moves the camera to the place; the activity looks up the address once the camera is idle.
     * The given address (may be null) is kept as the address text.
     */
    public void requestAddress(LatLng latLng, String address, boolean useFallbackAddressIfEmpty, int requestId,
                               AnimationFinishedCallback callback) {
        addressText = address;
        // The address doubles as the location's title, and the camera always animates with no
        // padding.
        showLocation(latLng, address, true, 0, callback);
    }

    @Nullable
    public String getAddressText() {
        return addressText;
    }

    /**
     * With forceMapMove the camera goes to the rider's location first; the callback runs once the
     * camera is there (at once otherwise).
     */
    public void loadServiceBounds(boolean forceMapMove, int requestId, AnimationFinishedCallback callback) {
        if (forceMapMove) {
            // The camera moves with animation and no padding; the callback is passed along rather
            // than run here.
            centerOnCurrentLocation(true, 0, callback);
        } else if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * The location button pulses while the map is loading.
     */
    public void setLoadingVisible(boolean visible) {
        // Nothing to show while no location button is bound.
        if (locationButton == null) {
            return;
        }
        if (visible) {
            locationButton.startPulsing();
        } else {
            locationButton.stopPulsing();
        }
    }

    /**
     * Frames the ride's source (the vehicle, else pickup, else the camera's centre) and the new
     * drop-off, then hands both positions to the callback.
     */
    public void animateToDropoff(@NonNull LatLng dropoff, @NonNull PositionsCallback callback) {
        // The vehicle marker wins when present, then the pickup marker, then the camera target.
        Marker source = getVanMarkerOrNull() != null ? getVanMarkerOrNull() : getPickupMarker();
        LatLng from = source != null ? source.getPosition() : getCameraTarget();
        // No source at all: the callback still runs, with a null source and without any camera
        // move.
        if (from == null) {
            callback.onPositionsResolved(null, dropoff);
            return;
        }
        // Both ends are framed with the drop-off marker's padding.
        animateCameraTo(from, dropoff, getDropoffPadding(), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                callback.onPositionsResolved(from, dropoff);
            }

            @Override
            public void onCancel() {
                // A cancelled animation still reports the positions, so the callback runs once
                // whether the animation finishes or is interrupted.
                callback.onPositionsResolved(from, dropoff);
            }
        });
    }

    /**
     * Leaves the autocomplete zoom: the map takes gestures again.
     */
    public void exitZoomMode() {
        enableGestures();
    }

    /**
     * While locked, the pickup chosen by a camera animation is not overwritten by the camera
     * target.
     */
    public void setPickupLocked(boolean locked) {
        pickupLocked = locked;
    }

    public boolean isPickupLocked() {
        return pickupLocked;
    }

    public void startLocationTracking() {
        logger.debug("LOC_TRACKING: stopLocationTracking() 5");
        // Clearing first keeps a single my-location listener; the map holds only one, so a second
        // start replaces the first.
        stopLocationTracking();
        if (googleMap != null) {
            logger.debug("LOC_TRACKING: startCurrentLocationTracking()");
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    logger.debug("LOC_TRACKING: onMyLocationChange");
                    // Location.distanceTo is in metres: a fix 8 m from the last one is ignored,
                    // while one 12 m away reframes the pickup and the rider.
                    if (lastLocation == null ||
                            (lastLocation != null && location.distanceTo(lastLocation) > 10)) {

                        if (getPickupMarker() != null) {
                            vanController.showPickupAndCurrentLocation(getPickupMarker().getPosition(),
                                    location, null, getPickupMarkerPadding());
                            // The fix is stored only when a pickup marker exists, so without a
                            // pickup every later fix still counts as the first.
                            lastLocation = location;
                        }
                    }
                }
            });
        }
    }

    public void stopLocationTracking() {
        if (googleMap != null) {
            // Passing null removes the listener, which also ends updates to lastLocation.
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    public boolean isDropoffShown() {
        return vanController.isDropoffShown();
    }

    public boolean isPickupShown() {
        return vanController.isPickupShown();
    }

    public void clearRoute() {
        if (routeController != null) {
            // Hides the service areas and is skipped while the service-area controller is null;
            // enableRoutes is its counterpart.
            routeController.hideAreas();
        }
    }

    public void refreshRoutes() {
        routeController.resetPolygons();
    }

    public void hideRoutes() {
        // Only the dim overlay is cleared; the polygons themselves stay.
        routeController.clearDimOverlay();
    }

    public void hidePoiLayer() {
        if (poiController != null) poiController.setVisible(false);
    }

    public void enablePoiLayer() {
        if (poiController != null) poiController.setVisible(true);
    }

    public void setRouteVisible(boolean isVisible) {
        routeController.setRoutesVisible(isVisible);
    }

    public void enableRoutes() {
        if (routeController != null) {
            routeController.showAreas();
        }
    }

    public float getZoom() {
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            return position.zoom;
        } else {
            // 17 is returned while there is no map, so callers always get a zoom level.
            return 17.0f;
        }
    }

    protected void showLocationSettingsDialog() {
        DialogUtils.showAlert(activity, getResources().getString(R.string.please_enable_location),
                getResources().getString(R.string.open_location_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the system location settings; cancel has no
                        // action, and the last argument is passed as false.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }
                },
                getResources().getString(R.string.cancel), null, false);
    }

    public int getMarkerPaddingFor(@NonNull String tag) {
        return markerController.getMarkerPaddingFor(tag);
    }

    public void logZoomClick(@NonNull String zoomMode, @NonNull String rideScreen) {
        // Keys are fixed: zoom_mode and ride_screen always, ride_id only during a stored ride, and
        // the two route flags only while a route map is set.
        Map<String, String> eventData = new HashMap<>();
        eventData.put("zoom_mode", zoomMode);
        eventData.put("ride_screen", rideScreen);

        if(rideRepository != null && rideRepository.getRideId().isPresent()) {
            // The ride id is written with String.valueOf, so it is sent as text.
            eventData.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }

        if (listener != null) {
            eventData.put("is_route_shown", listener.hasRoute() ? "yes" : "no");
            eventData.put("is_route_tasks_shown", listener.hasMultipleStops() ? "yes" : "no");
        }
        logEvent("zoom_click", MParticle.EventType.Other, eventData);
    }

    public void onWaitForRideLocationButtonClick() {
        // The button's type decides the action: LOCATION frames the pickup with the rider and
        // switches the type to CAR, while any other type frames the pickup with the van and
        // switches it back to LOCATION.
        boolean isLocationMode = locationButton.getButtonType().equals(MapPinType.LOCATION);
        if (isLocationMode) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Current Location");
            if (getVanMarker() != null) {
                // The button stays visible only while a van marker exists, since the van view is
                // what it will offer next.
                locationButton.setVisibility(View.VISIBLE);
                locationButton.stopPulsing();
            } else {
                locationButton.setVisibility(View.GONE);
                locationButton.stopPulsing();
            }
            // The activity is cast to MapActivity, so this method needs a MapActivity; during a
            // stored ride the screen is logged as wfr.
            String screen = ((MapActivity) activity).getRideStatusType() == TripPointType.PICKUP ? "set_pu" : "set_do";
            logZoomClick("mylocation", rideRepository.getRideId().isPresent() ? "wfr" : screen);
            // Clearing the flag first lets the new framing take over the camera.
            mIsMapMovedInWaitForRideMode = false;
            showPickupAndCurrentLocationInWaitForRide();
        } else if (vanController != null) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Van");
            mIsMapMovedInWaitForRideMode = false;
            // The rider is included only when there is a pickup and the van is not far from it.
            boolean includeCurrentLocation = getPickupMarker() != null
                    && !vanController.isFarFromPickup(getPickupMarker().getPosition());
            logZoomClick("carlocation", "wfr");
            showPickupAndVanInWaitForRide(includeCurrentLocation, null);
        }
    }

    public void resetRideMode() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, resetRideMode");
        // Both flags are cleared, so automatic framing resumes in ride and in wait-for-ride mode.
        mIsMapMovedInWaitForRideMode = false;
        mIsMapMovedInRideMode = false;
    }

    public void bindLocationButton(@NonNull CurrentLocationButton locationButton) {
        this.locationButton = locationButton;
        this.locationButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (activity == null) {
                    return;
                }

                // With pickup, drop-off and van markers present, a MapActivity only gets a
                // SelectEvent; the favorites screen always goes on to the location path.
                if (!(activity instanceof FavoritePickupDropoffActivity) && hasPickupVanAndCar()) {
                    if (activity instanceof MapActivity) {
                        postEvent(new SelectEvent());
                    }
                } else {
                    if (activity instanceof MapActivity) {
                        String screen = ((MapActivity) activity).getRideStatusType() == TripPointType.PICKUP
                                ? "set_pu"
                                : "set_do";
                        logZoomClick("mylocation", screen);
                    }

                    // With location services off, only the settings dialog is shown; otherwise the
                    // permission request runs, and only a granted request fetches a fix and moves
                    // to it.
                    if (LocationUtils.isLocationServicesEnabled(activity)) {
                        permissionHelper.requestPermissionsWithCallback(activity, InfraConsts.LOCATION_REQUEST_CODE, granted -> {
                            if (granted) {
                                BackgroundExecutor.getInstance().requestLocation(location -> {
                                    if (location != null) {
                                        updateLocation(location);
                                    }
                                });
                            } else if (permissionHelper.isNotPermanentlyDenied(PermissionHelper.locationPermissions)) {
                                PermissionHelper.askToOpenSettings(activity, activity.getString(R.string.permission_location_prompt), grantedToSettings -> {
                                    logger.debug("Permissions: open permissions settings = " + grantedToSettings);
                                    if (grantedToSettings) {
                                        PermissionHelper.openAppSettings(activity);
                                    }
                                });
                            }
                        }, PermissionHelper.locationPermissions);
                    } else {
                        showLocationSettingsDialog();
                    }
                }
            }
        });
    }

    public void bindInRideButton(@NonNull InRideLocationButton button) {
        this.inRideButton = button;
        this.inRideButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View view) {
                // The button stays unclickable for 1000 ms after each tap, so a fast double tap
                // cannot toggle the mode twice.
                view.setClickable(false);
                ActivityUtil.scheduleOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);


                if (activity == null || !(activity instanceof MapActivity))
                    return;

                // A click hands the camera back to the button, clearing the moved-map flag.
                mIsMapMovedInRideMode = false;

                // Without a van marker the button hides itself and does nothing else.
                if (getVanMarker() == null) {
                    inRideButton.setVisibility(View.GONE);
                    return;
                }

                inRideButton.setVisibility(View.VISIBLE);
                if (inRideButton.getButtonType().equals(CarLocationKind.CAR_DROPOFF)) {
                    // A missing drop-off marker returns before the type changes, so the button
                    // keeps offering the same action.
                    if (getDropoffMarker() == null) {
                        return;
                    }
                    logger.debug("IN_RIDE, center on car-dropoff");
                    // Each click swaps the type, so the next click does the other action: van
                    // route to drop-off, then van alone, and so on.
                    inRideButton.setButtonType(CarLocationKind.CURRENT_CAR_LOCATION);
                    vanController.showVanRoute(getVanMarker().getPosition(), getDropoffMarker().getPosition(), true);
                    logZoomClick("routelocation", "in-ride");
                } else {
                    logger.debug("IN_RIDE, center on car");
                    inRideButton.setButtonType(CarLocationKind.CAR_DROPOFF);
                    vanController.centerOnVan(getVanMarker().getPosition(), null);
                    logZoomClick("mylocation", "in-ride");
                }
            }
        });
    }

    public void setVanRoute(@NonNull LatLng waypoint, VanController.RouteCallback callback) {
        vanController.setRoute(waypoint, callback);
    }

    public void moveCameraToCity(boolean animate, Context context) {
        CameraPosition cityPos = getCityCameraPosition(context);
        logger.debug("BOOK_FLOW, disableGestures 3, moveCameraToCity: " + animate);
        // Gestures are switched off before the camera heads for the city view; this call does not
        // switch them back on.
        disableGestures();
        // Needs a route marker; the polygon around its position sets the radius that the camera
        // update is built from.
        ServicePolygon polygon = getPolygonContaining(getRouteMarker().getPosition());
        double polygonRadius = GeoUtils.getPolygonRadius(polygon);
        CameraUpdate cameraUpdate = getCameraUpdateForMarker(getRouteMarker(), animate, cityPos, polygonRadius);
        animateCameraUpdate(cameraUpdate, animate);
    }

    public void animateCameraUpdate(CameraUpdate cameraUpdate, boolean isAnimated) {
        vanController.animateCameraUpdate(cameraUpdate, isAnimated);
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    public void setMyLocationEnabled(boolean isVisible) {
        logger.debug("Change my location dot visibility = " + isVisible);
        if (googleMap != null) {
            // The annotations require a location permission before the dot is shown; while there
            // is no map the call is ignored.
            googleMap.setMyLocationEnabled(isVisible);
        }
    }

    public void setServiceAreaData(ServiceAreaData polygonData) {
        routeController.setPolygonData(polygonData);
        // POIs shown follow the service area that has just arrived, as they do on a camera change.
        if (poiController != null) poiController.setVisibilityFilter(latLng -> routeController.isInServiceArea(latLng));
    }

    public void updateMarkerVisibility() {
        // Markers are filtered against the current service area, like the camera filter set in
        // onCameraChanged.
        markerController.setVisibilityFilter(latLng -> routeController.isInServiceArea(latLng));
    }

    public void resetPickupView() {
        markerController.resetPickupView();
        // Each view switch also resets the van controller's map padding to 0.
        setPadding(0);
    }

    public void showDropoffView() {
        markerController.showDropoffView();
        setPadding(0);
    }

    public void showRouteView() {
        markerController.showRouteView();
        setPadding(0);
    }

    public void setRouteState(@NonNull RouteState routeState) {
        vanController.applyRouteState(routeState);
    }

    public void animateCameraTo(@NonNull LatLng okBounds, @NonNull LatLng nextBounds, int padding, GoogleMap.CancelableCallback cb) {
        vanController.animateTo(okBounds, nextBounds, padding, cb);
    }

    public void setCurrentMapStateView(boolean isStateCorrect) {
        routeController.setPositionUnreliable(isStateCorrect);
    }

    public void setPadding(int padding) {
        vanController.setMapPadding(padding);
    }

    public void updateLocationDot(Location location) {
        vanController.updateLocationDot(location);
    }

    public void showLocation(LatLng latLng, String title, boolean animate, int padding, AnimationFinishedCallback callback) {
        vanController.showLocation(latLng, title, animate, padding, callback);
    }

    public void centerOnCurrentLocation(boolean animate, int padding, AnimationFinishedCallback callback) {
        vanController.centerOnCurrentLocation(animate, padding, callback);
    }

    public Point toScreenPoint(Marker destination) {
        Point point = null;
        if (destination != null) {
            point = googleMap.getProjection().toScreenLocation(destination.getPosition());
        }
        return point;
    }

    public void checkLocationAsync(LatLng latLng, LocationResultCallback callback, RideSupplier restricted, RideSupplier... allowed) {
        routeController.checkLocationAsync(latLng, callback, restricted, allowed);
    }

    public void showPoiSelection(LatLng latLng, TripPointType type, BaseSelectionDialog.OnItemSelectedListener selectionListener) {
        poiController.showPoiSelection(latLng, type, location -> routeController.isInServiceArea(location), selectionListener);
    }

    @SuppressLint("CheckResult")
    public void onMapStateChanged(ProposalButtonsController.Mode state) {
        if (ProposalButtonsController.Mode.ACCEPTING_PROPOSAL.equals(state)) {
            if (locationButton != null) {
                // Accepting a proposal hides the button and stops here; without a bound button the
                // location check still runs.
                locationButton.setVisibility(View.GONE);
                return;
            }
        }

        BackgroundExecutor.getInstance().requestLocation(location -> {
            // The fix is wrapped in an Optional because RxJava 2 does not allow null items, so a
            // missing fix reaches checkCurrentLocation as an empty Optional.
            Observable.create(e -> {
                e.onNext(Optional.ofNullable(location));
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(currentLocation -> {
                        checkCurrentLocation(state, (Optional<Location>) currentLocation);
                    }, error -> {
                        logger.debug(error.getMessage());
                    });
        });
    }

    public void setMapViewState(ServiceAreaController.MapViewState newState) {
        routeController.setMapViewState(newState);
    }

    @Override
    public void onBoundsChanged(@NonNull LocationWithZoom bounds, @Nullable LatLng waypoint, @Nullable LatLng destination) {
        // Van bounds updates stop rider-location tracking, so the my-location listener no longer
        // reframes pickup and rider over them.
        stopLocationTracking();
        // Passed on only while a bounds callback is set; setBoundsCallback also gives it to the
        // marker controller.
        if (boundsCallback != null) {
            boundsCallback.onBoundsChanged(bounds, waypoint, destination);
        }
    }

    public void showMarkerError(APIError error) {
        if (markerController != null) {
            markerController.showErrorState(error);
        }
    }

    public void updateMarkerState(ToggleStateEvent event) {
        markerController.updateMarkerState(event);
    }

    public void setDrawableOnMap(Drawable marker) {
        markerController.showDrawable(marker);
    }

    public void setDrawableOnMapAt(Drawable marker) {
        markerController.setDrawableOnMap(marker);
    }

    public void setDrawable(Drawable drawable) {
        markerController.setDrawable(drawable);
    }

    private void checkCurrentLocation(ProposalButtonsController.Mode type, Optional<Location> currentLocation) {
        if (locationButton == null) {
            return;
        } else if (locationButton.getVisibility() == View.GONE) {
            // A hidden button switches to CAR mode when a van exists but location services are
            // off, since the rider cannot be located.
            if ((getVanMarker() != null) && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
                locationButton.setButtonType(MapPinType.CAR);
            }
        }

        // In CAR mode the button is always shown and never pulses, and the camera checks below are
        // skipped.
        if (locationButton.getButtonType().equals(MapPinType.CAR)) {
            locationButton.stopPulsing();
            locationButton.setVisibility(View.VISIBLE);
            return;
        }

        if (googleMap == null) return;
        LatLng target = getCameraTarget();

        Location cameraLocation = new Location("");
        cameraLocation.setLatitude(target.latitude);
        cameraLocation.setLongitude(target.longitude);

        // 0.3 m is used when there is no fix; since 0.3 is not below 0.3, a missing fix always
        // leaves the button visible.
        float distanceFromCurrentLocation = 0.3f;
        if (currentLocation.isPresent()) {
            distanceFromCurrentLocation = currentLocation.get().distanceTo(cameraLocation);
        }
        logger.debug("CHECK_CURRENT_LOCATION, currLocation = " + currentLocation + ", cameraTarget = " + target + ", distance = " + distanceFromCurrentLocation);
        LatLngBounds bounds = getVisibleBounds();

        // The button hides only when the camera is within 0.3 m of the rider and there is no van;
        // for example 0.1 m away with no van hides it, while 5 m away shows it.
        if ((distanceFromCurrentLocation < 0.3f)
                && (getVanMarker() == null)) {
            locationButton.setScaleX(1.0f);
            locationButton.setScaleY(1.0f);
            locationButton.setVisibility(View.GONE);
            locationButton.stopPulsing();
        } else {
            if (locationButton.getVisibility() == View.GONE) {
                locationButton.setVisibility(View.VISIBLE);
            }
        }

        // The button pulses when the rider is off the visible map, except in DROPOFF mode; without
        // a fix it stops pulsing.
        if ((currentLocation.isPresent() && (type != ProposalButtonsController.Mode.DROPOFF)) && !bounds.contains(new LatLng(currentLocation.get().getLatitude(), currentLocation.get().getLongitude()))) {
            locationButton.startPulsing();
        } else {
            locationButton.stopPulsing();
        }
    }

    public void setListener(RideRouteMap listener) {
        this.listener = listener;
    }

    @Nullable
    public RideRouteMap getRouteMap() {
        return listener;
    }

    /**
     * A stored ride means its status may have changed meanwhile.
     */
    public boolean shouldRefreshRideStatus() {
        // False while there is no ride repository or no stored ride id.
        return rideRepository != null && rideRepository.getRideId().isPresent();
    }

    /**
     * Places the accepted ride's pickup; before boarding the camera frames pickup and vehicle.
     */
    public void setPickupRoute(LatLng pickup, RideSupplier rideSupplier, boolean duringRide) {
        // A null pickup changes nothing.
        if (pickup == null) {
            return;
        }
        showPickupMarkerAt(pickup);
        if (!duringRide) {
            // Before boarding the camera frames the pickup and the van, subject to the
            // wait-for-ride checks in showVanInWaitForRideOnMap.
            showVanInWaitForRideOnMap();
        }
    }

    public void setButtonsController(@Nullable ProposalButtonsController buttonsController) {
        this.buttonsController = buttonsController;
    }

    @Nullable
    public ProposalButtonsController getButtonsController() {
        return buttonsController;
    }

    public void setResizableViewController(@Nullable ResizableViewController resizableViewController) {
        this.resizableViewController = resizableViewController;
    }

    @Nullable
    public ResizableViewController getResizableViewController() {
        return resizableViewController;
    }

    public void setBoundsCallback(BoundsCallback callback) {
        this.boundsCallback = callback;
        if (markerController != null) {
            // The marker controller gets the same callback, so its bounds reports bypass this
            // class's onBoundsChanged.
            markerController.setBoundsCallback(callback);
        }
    }

    public void updateVanPosition(@NonNull LatLng destination) {
        vanController.updateVanPosition(destination);
    }

    public void setRouteData(@NonNull RouteState state) {
        vanController.setRouteData(state);
    }

    public void moveCameraToCurrentLocation() {
        BackgroundExecutor.getInstance().requestLocation(location -> {
            // The callback can run after the button or map is gone, or with no fix, and then it
            // returns without doing anything.
            if (locationButton == null || googleMap == null || location == null) return;

            LatLng target = getCameraTarget();

            Location cameraLocation = new Location("");
            cameraLocation.setLatitude(target.latitude);
            cameraLocation.setLongitude(target.longitude);

            // Metres between the fix and the camera target; below 0.3 m the button is hidden,
            // otherwise a hidden button is shown again.
            float distanceFromNow = location.distanceTo(cameraLocation);
            if (distanceFromNow < 0.3f) {
                locationButton.setScaleX(1.0f);
                locationButton.setScaleY(1.0f);
                locationButton.setVisibility(View.GONE);
                locationButton.stopPulsing();
            } else {
                if (locationButton.getVisibility() == View.GONE) {
                    locationButton.setVisibility(View.VISIBLE);
                }
            }

            LatLngBounds bounds = getVisibleBounds();

            // The button pulses while the rider lies outside the visible map, whatever the mode;
            // unlike checkCurrentLocation, there is no DROPOFF exception here.
            if (!bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                locationButton.startPulsing();
            } else {
                locationButton.stopPulsing();
            }
        });
    }

    public void showVanInWaitForRideOnMap() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, showVanInWaitForRideOnMap: mIsMapMovedInWaitForRideMode = " + mIsMapMovedInWaitForRideMode);
        // Skipped once the rider moved the map, without a button, or when the button is not
        // LOCATION, which means the rider view is the one on screen.
        if (mIsMapMovedInWaitForRideMode || locationButton == null || !locationButton.getButtonType().equals(MapPinType.LOCATION)) {
            return;
        }

        if ((getPickupMarker() == null) || (getVanMarker() == null)) {
            return;
        }

        // The rider joins the framing only when the van is not far from the pickup.
        boolean includeCurrentLocation = !vanController.isFarFromPickup(getPickupMarker().getPosition());
        vanController.showPickupAndVan(getVanMarker().getPosition(), getPickupMarker().getPosition(), includeCurrentLocation, vanController.getRouteZoom(),
                null, false, getPickupMarkerPadding());
    }

    public void showPickupAndVanInWaitForRide(boolean includeCurrentLocation, MapActivity.Action2  ok) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndVanInWaitForRide, includeCurrentLocation = " + includeCurrentLocation + ", pu = " + getPickupMarker() + ", van = " + getVanMarker());
        // The zoom mode and button type change before the marker check, so the button flips even
        // when nothing gets framed.
        zoomRepository.setZoomMode(MapPinType.CAR.name());
        locationButton.setButtonType(MapPinType.LOCATION);

        Marker vanMarker = getVanMarker();
        Marker pickupMarker = getPickupMarker();

        if ((getVanMarker() == null) || (getPickupMarker() == null)) {
            return;
        }

        vanController.showPickupAndVan(vanMarker.getPosition(), pickupMarker.getPosition(),
                includeCurrentLocation, vanController.getRouteZoom(), ok, false, getPickupMarkerPadding());

        // Van tracking starts only after the framing call and only when both markers exist.
        startVanTracking();
    }

    public void showWaitForRideInitialLocation() {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showWaitForRideInitialLocation");
        locationButton.setVisibility(View.VISIBLE);
        // Far away vans open on the van view; otherwise, including when a marker is missing, the
        // rider view opens.
        if (getVanMarker() != null && getPickupMarker() != null && vanController.isFarFromPickup(getPickupMarker().getPosition())) {
            showPickupAndVanInWaitForRide(false, null);
        } else {
            showPickupAndCurrentLocationInWaitForRide();
        }
    }

    private void showPickupAndCurrentLocationInWaitForRide() {
        // The button is set to CAR so that the next click offers the van view.
        locationButton.setButtonType(MapPinType.CAR);
        zoomRepository.setZoomMode(MapPinType.LOCATION.name());

        Marker pickupMarker = getPickupMarker();
        // With the van far from the pickup, or with location services off, tracking stops and the
        // van is moved to the pickup instead of locating the rider.
        if ((pickupMarker != null) && (vanController.isFarFromPickup(pickupMarker.getPosition()) || !LocationUtils.isLocationServicesEnabled(activity))) {
            logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide (location far)");
            stopLocationTracking();
            moveVanTo(pickupMarker.getPosition());
        } else {
            BackgroundExecutor.getInstance().requestLocation(currentLocation -> {
                logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide show rider + pickup, currentLoc = " + currentLocation +
                        ", pu = " + getPickupMarker());

                // The pickup marker captured before the request is used, since the fix arrives
                // later; without a pickup a non-null fix just moves to the rider.
                if ((pickupMarker != null) && (pickupMarker.getPosition() != null)) {
                    vanController.showPickupAndCurrentLocation(pickupMarker.getPosition(), currentLocation, null, getPickupMarkerPadding());
                    // Rider tracking starts only after this framing, so later fixes move more than
                    // 10 m reframe the pickup and the rider.
                    startLocationTracking();
                } else if (currentLocation != null) {
                    updateLocation(currentLocation);
                }
            });
        }
    }

    public void updateLocation(@NonNull Location location) {
        // The null check still guards callers that pass a null fix despite the annotation.
        if(location != null) {
            vanController.updateLocation(location);
        }
    }

    @Override
    public void onZoomChanged(double zoom) {
        vanController.onZoomChanged(zoom);
        markerController.onZoomChanged(zoom);
        routeController.onZoomChanged(zoom);

    }

    @Nullable
    public CameraPosition getCameraPosition() {
        // Null while there is no map, unlike getZoom, which falls back to 17.
        return googleMap != null ? googleMap.getCameraPosition() : null;
    }

    public boolean isInitialized() {
        return googleMap != null;
    }

    /**
     * A new map for this controller and the controllers it forwards map events to.
     */
    public void setGoogleMap(@NonNull GoogleMap googleMap) {
        // Re-runs onMapReady, so the base class, van, marker and service-area controllers are
        // handed the new map.
        onMapReady(googleMap);
    }

    public void setMapInteractive(boolean interactive) {
        if (interactive) {
            enableGestures();
        } else {
            disableGestures();
        }
    }

    /**
     * The spot the camera's centre marks, null without a map.
     */
    @Nullable
    public LatLng getSelectedLocation() {
        return getCameraTarget();
    }

    public void setInitialLocation(@NonNull LatLng location) {
        if (googleMap != null) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location));
        }
    }

    public void updateCameraPosition(@Nullable CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            onCameraChanged(cameraPosition);
        }
    }

    /**
     * The map wrapper's pinch: zooms around the camera's centre by the scale ratio.
     */
    public void onMapZoomed(double ratio) {
        if (googleMap != null && ratio > 0) {
            // The scale ratio becomes zoom levels by log base 2: a ratio of 2 zooms in 1 level and
            // 0.5 zooms out 1; ratios of 0 or less are ignored because their log is undefined.
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomBy((float) (Math.log(ratio) / Math.log(2))));
        }
    }

    /**
     * The map wrapper's drag: moves the map with the finger.
     */
    public void onMapPanned(float diffX, float diffY) {
        if (googleMap != null) {
            // The drag is negated, so a finger moving 50 px right scrolls the camera 50 px left
            // and the map follows the finger.
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.scrollBy(-diffX, -diffY));
        }
    }

    public void onMapScrolledBy(float deltaX, float deltaY) {
        // The deltas are not used; any scroll triggers the usual scroll forwarding.
        onMapScrolled();
    }

    public void onGestureFinished() {
        // Checks only the in-ride flag, not the wait-for-ride one.
        checkMapMovedInRideMode();
    }

    /**
     * The centre pin the camera's target is marked with.
     */
    @Nullable
    public Marker getCenterMarker() {
        return getRouteMarker();
    }

    @Nullable
    public LatLng getCenterLatLng() {
        return getSelectedLocation();
    }

    @Nullable
    public Point getScreenPoint(Marker marker) {
        return toScreenPoint(marker);
    }

    @Nullable
    public Marker getVehicleMarker() {
        return getVanMarkerOrNull();
    }

    public boolean isDropoffMarkerShown() {
        return isDropoffShown();
    }

    public boolean isMapReady() {
        return isInitialized();
    }

    @Nullable
    public PoiEntity getPoiMarkerEntity(LatLng latLng) {
        return getPoiAt(latLng);
    }

    public void setStopType(@NonNull StopType stopType) {
        showStopMarker(stopType);
    }

    public void zoomToCurrentLocation() {
        moveCameraToCurrentLocation();
    }

    public void clearRoutes() {
        clearRoute();
    }

    public void resetRide() {
        resetRideMode();
    }

    public void updateMarkers() {
        updateMarkerVisibility();
    }

    /**
     * Redraws the centre pin at the camera's target.
     */
    public void updateCenterPin() {
        markerController.updateRouteMarker();
    }

    /**
     * Map padding above and below; the sides stay 0.
     */
    public void setMapPadding(int top, int bottom) {
        mapPaddingTop = top;
        mapPaddingBottom = bottom;
        applyMapPadding();
    }

    /**
     * Shifts the framed area sideways by this many pixels (the in-ride drop-off bubble).
     */
    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
        applyMapPadding();
    }

    /**
     * Extra room at the top for the wait-for-ride info window.
     */
    public void setInfoWindowOffset(int offset) {
        infoWindowOffset = offset;
        applyMapPadding();
    }

    private void applyMapPadding() {
        if (googleMap != null) {
            // A horizontal offset of 40 gives left padding 40 and right 0, while -40 gives left 0
            // and right 40; the top adds the info-window offset to the top padding.
            googleMap.setPadding(Math.max(0, horizontalOffset), mapPaddingTop + infoWindowOffset,
                    Math.max(0, -horizontalOffset), mapPaddingBottom);
        }
    }

    public void setBottomPadding(int bottom) {
        // Keeps the current top padding and re-applies the whole padding.
        setMapPadding(mapPaddingTop, bottom);
    }

    public void setPickupMarkerIcon(@Nullable Drawable icon) {
        markerController.setStopIcon(MarkerController.TAG_PICKUP, icon);
    }

    public void setDropoffMarkerIcon(@Nullable Drawable icon) {
        markerController.setStopIcon(MarkerController.TAG_DROPOFF, icon);
    }

    /**
     * The origin pin is the centre pin the rider places the pickup with.
     */
    public void setOriginMarkerIcon(@Nullable Drawable icon) {
        setDrawable(icon);
    }

    /**
     * True when the place lies in a service area served by shared taxis.
     */
    public boolean isTaxiLocation(LatLng latLng) {
        ServicePolygon polygon = latLng != null ? getPolygonContaining(latLng) : null;
        // False for a null point, a point outside every polygon or a polygon of any other
        // supplier.
        return polygon != null && polygon.getRideSupplier() == RideSupplier.SHARED_TAXI;
    }

    public void clearPickupRoute() {
        tripController.clearPickupRoute();
    }

    public void clearDropoffRoute() {
        tripController.clearDropoffRoute();
    }

    public void hideWalkingPath() {
        // Both walking routes are cleared, pickup first.
        clearPickupRoute();
        clearDropoffRoute();
    }

    /**
     * Runs the camera-change handling again for the current camera.
     */
    public void refreshCamera() {
        // Without a map the position is null and updateCameraPosition does nothing.
        updateCameraPosition(getCameraPosition());
    }

    /**
     * Redraws the service-area overlay.
     */
    public void refresh() {
        refreshRoutes();
    }

    /**
     * Takes the shown proposal's vehicle off the map.
     */
    public void resetMap() {
        resetShuttle();
    }

    /**
     * Shows the proposal's vehicle and frames its way above the bottom panel; the camera animates
     * when the proposal type changed.
     */
    public void showProposal(boolean typeChanged, RideSupplier rideSupplier, int bottomInset,
                             SuggestedProposalPresenter presenter, ExpenseCodeMandatoryController expenseCodeController) {
        // The bottom padding is set first so that the shuttle route is framed above the panel.
        setBottomPadding(bottomInset);
        // The current zoom is cut to an int, so 15.7 becomes 15, and typeChanged decides whether
        // the camera animates.
        showShuttleRoute(typeChanged, rideSupplier, (int) getZoom(), presenter, null);
    }

    /**
     * Keeps the map's bottom padding above the proposal panel while it is laid out.
     */
    public void bindProposalController(@Nullable SuggestedProposalPresenter presenter, @Nullable View proposalLayout) {
        if (proposalLayout == null) {
            return;
        }
        proposalLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only height changes matter: a panel growing from 200 to 320 px sets bottom padding
            // 320, and a panel that is not VISIBLE sets 0.
            if (bottom - top != oldBottom - oldTop) {
                setBottomPadding(v.getVisibility() == View.VISIBLE ? bottom - top : 0);
            }
        });
    }

    public void setDropoffPosition(@NonNull LatLng latLng) {
        // Passing the point places the drop-off stop marker there, unlike showStopMarker, which
        // passes null.
        markerController.showStopMarker(StopType.DROPOFF, latLng);
    }

    /**
     * Removes the ride's route line and its stop markers.
     */
    public void resetRoute() {
        if (listener != null) {
            listener.reset();
        }
    }

    /**
     * Gets the two ends the camera framed: the ride's source and the drop-off.
     */
    public interface PositionsCallback {
        /**
         * The source is null when no vehicle, pickup or camera target was available; the drop-off
         * is the one that was asked for.
         */
        void onPositionsResolved(@Nullable LatLng source, @NonNull LatLng dropoff);
    }

    public interface LatLngProvider {
        /**
         * Read when the walking path hides, to put the pickup marker back at that spot.
         */
        LatLng getLatLng();
    }
}
