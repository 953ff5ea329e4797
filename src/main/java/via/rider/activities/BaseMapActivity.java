/*
 * Abstract base for map screens that wires Google Play location services, the map fragment and a
 * MapController. onCreate connects a GoogleApiClient and adds the map fragment; onStart asks that
 * fragment for the map, and onMapReady builds or updates the controller, applies the map style,
 * requests service-area polygons and centres on the start location. The controller is created
 * lazily and most methods delegate to it, checking for null before the map exists. The map's
 * location source is attached only once the API client is connected and the map is marked loaded,
 * so both onConnected and onMapReady try to attach it. Subclasses supply the UI setup, address
 * display and service-bounds handling.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapGestureListener;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.ActivityVisibilityController;
import via.rider.controllers.map.MapController;
import via.rider.controllers.map.ServiceAreaController;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.MapActionType;
import via.rider.eventbus.event.MessageEvent;
import via.rider.eventbus.event.ServiceStateEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.request.ServiceAreaRequest;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.listeners.AnimationFinishedCallback;
import via.rider.callbacks.MapCallback;
import via.rider.model.MapPinType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ZoomAction;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.PermissionHelper;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.StringUtils;

/**
 * Wraps common map activity logic: map initialization, map styling,
 * location updates and service area loading.
 */
public abstract class BaseMapActivity extends RiderBaseActivity implements MapGestureListener.Callback, MapCallback,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseMapActivity.class);
    /**
     * While this is non-null, camera moves leave the displayed address unchanged (see
     * onCameraChanged).
     */
    protected ProposalDeeplink proposalDeeplink = null;
    /**
     * Set in onMapReady and again in onMapLoaded; together with connected it decides whether
     * enableLocationSource can attach the location source.
     */
    protected boolean mapLoaded = false;
    protected RideSupplier mapProvider = RideSupplier.VIA;
    protected SupportMapFragment mapFragment;
    protected FavoritesAddressRepository favoritesAddresses;
    protected AddressHistoryRepository addressHistory;
    protected MapWrapperLayout mapWrapperLayout;
    protected Location lastLocation;
    protected CurrentLocationButton currentLocationButton;
    protected ActivityVisibilityController visibilityController;
    protected GoogleMap googleMap;
    protected MapFragment mapFragmentHost;
    /**
     * Style last applied by setMapStyle; -1 means none yet, so the first setMapStyle(0) after the
     * map exists always applies.
     */
    private int mapStyleIndex = -1;
    /**
     * Base style JSON and a copy with business POIs shown; both are built in onMapReady, before
     * any setMapStyle call.
     */
    private String mapStyle, mapStyleWithPoi;
    protected GoogleApiClient googleApiClient;
    /**
     * Listeners waiting for the service-area request in flight; fetchServiceBounds fills it, and
     * the response or error handler empties it.
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;
    /**
     * Created in onMapReady or lazily by getGoogleMapController, which can only do so once
     * googleMap has been assigned.
     */
    private MapController googleMapController;
    /**
     * Listener the map hands over when the location source activates; every location update is
     * forwarded to it.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * True between onConnected and onConnectionSuspended of the API client.
     */
    private boolean connected;
    /**
     * Receives background location updates: it forwards each one to the map's listener, moves the
     * location dot, and calls onMapRefresh whenever the controller reports isVanFarFromPickup.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }

            getGoogleMapController().updateLocationDot(location);
            if (getGoogleMapController().isVanFarFromPickup()) {
                onMapRefresh();
            }
        }
    };
    /**
     * Handle returned by requestLocationUpdates; deactivate needs it to stop those updates.
     */
    private LocationCallback locationCallback;

    /**
     * Attaches a location source only when the client is connected and the map is loaded. Either
     * event can come first, so this runs from both onConnected and onMapReady, and the later call
     * succeeds. Activation starts updates every 3000 ms through BackgroundExecutor, and
     * deactivation removes them using the stored callback.
     */
    private void enableLocationSource() {
        if (connected && mapLoaded) {
            getGoogleMapController().getGoogleMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                    locationCallback = BackgroundExecutor.getInstance().requestLocationUpdates(locationListener, 3000L);
                    logger.verbose("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    BackgroundExecutor.getInstance().removeLocationUpdates(locationCallback);
                    logger.verbose("LocationSource deactivated");
                }
            });
        } else {
            logger.warning("LocationSource was not attached to map");
        }
    }

    private void setAddressForFirstTimeIfNeeded() {
        // Acts only once the controller is showing the pickup; passing null makes
        // setAddressAndLocation fall back to the controller's selected location.
        if (getGoogleMapController() != null && getGoogleMapController().isPickupShown()) {
            logger.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
            setAddressAndLocation(null);
        }
    }

    /**
     * After the base class handles reconnection, the pickup address is filled in if the pickup is
     * already shown.
     */
    @Override
    protected void onInternetConnected() {
        super.onInternetConnected();
        logger.debug("ADDRESS_ISSUES, onInternetConnected()");
        setAddressForFirstTimeIfNeeded();

    }


    /**
     * Brings the map to the start location.
     */
    public void centerOnStartLocation() {
        LatLng startLocation = getCurrentLocationForMapStart();
        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation()"
                + " setAddressForFirstTime: " + startLocation);
        // The address lookup runs first and the controller's initial location is set afterwards;
        // before onMapReady the controller is null and only the address step happens.
        setAddressAndLocation(startLocation);
        if (getGoogleMapController() != null) {
            getGoogleMapController().setInitialLocation(startLocation);
        }
    }


    /**
     * Returns location to be used for map centering on activity startup.
     */
    protected LatLng getCurrentLocationForMapStart() {
        // Both return paths dereference lastKnownLocation, either as the default for a missing
        // extra or as the result, so getCurrentLocation must return non-null here.
        via.rider.frontend.model.geo.LatLng lastKnownLocation = getCurrentLocation();
        logger.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: "
                + (lastKnownLocation != null ? lastKnownLocation.getLat() + ", " + lastKnownLocation.getLng() : null));
        // Intent extras win only when both the latitude and the longitude are present; with just
        // one of them, the last known location is used.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT")
                && getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            logger.debug("CHECK_CURRENT_LOCATION, return Extra current location: "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastKnownLocation.getLat()) + ", "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastKnownLocation.getLng()));
            return new LatLng(
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastKnownLocation.getLat()),
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastKnownLocation.getLng())
            );
        }

        // Converts the app's LatLng type into the Maps LatLng used by the map.
        return new LatLng(lastKnownLocation.getLat(), lastKnownLocation.getLng());
    }

    /**
     * Returns null until googleMap is assigned, which happens only in onMapReady; callers across
     * this class check for null for that reason.
     */
    public MapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null) {
            googleMapController = new MapController(this, googleMap, this);
        }

        return googleMapController;
    }

    /**
     * Creates the controller on first use, so this never returns null.
     */
    public ActivityVisibilityController getVisibilityController() {
        if (visibilityController == null)
            visibilityController = new ActivityVisibilityController();
        return visibilityController;
    }

    protected void refreshMap() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearRoute();
        }
    }

    /**
     * False before the map is ready, because the controller is null then.
     */
    protected boolean isMapInitialized() {
        return getGoogleMapController() != null && getGoogleMapController().isInitialized();
    }

    protected void onBeforeMarkerClick() {
        logger.debug("onBeforeMarkerClick");
    }

    protected void onCameraChangeFinished() {
        logger.debug("onCameraChangeFinished");
    }

    protected void onCameraChangeStarted() {
        logger.debug("onCameraChangeStarted");
    }

    /**
     * Returns true when an address lookup was started: searchLocation is used if given, otherwise
     * the controller's selected location. Returns false when neither exists, for example before
     * the map is ready and with a null argument. A missing map also triggers initMapFragment
     * first.
     */
    public boolean setAddressAndLocation(LatLng searchLocation) {
        if (googleMap == null) {
            initMapFragment();
        }

        setLoadingVisible(isMapInitialized());
        if (searchLocation != null) {
            setAddressByLocation(searchLocation, getCurrentAddress());
            return true;
        }

        // Fall back to the location already known to the map controller
        if (getGoogleMapController() != null && getGoogleMapController().getSelectedLocation() != null) {
            logger.debug("setAddressAndLocation() latLng: " + getGoogleMapController().getSelectedLocation().latitude + "," + getGoogleMapController().getSelectedLocation().longitude);
            setAddressByLocation(getGoogleMapController().getSelectedLocation(), getCurrentAddress());
            return true;
        }

        return false;
    }

    public abstract void setupMapUi();

    /**
     * Attaches the location buttons to the map controller.
     */
    protected void applyMapSettings() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().bindLocationButton(currentLocationButton);

            // The in-ride button is optional; it is bound only when the subclass returns one.
            if (getInRideLocationButton() != null)
                getGoogleMapController().bindInRideButton(getInRideLocationButton());
        }
    }

    @Override
    @CallSuper
    public void onMapScrolled() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onMapScrolled();
        }
    }

    /**
     * Enables Google Location button if permission to use location was granted.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation() {
        // Called from onMapReady and from each onResume; it does nothing while the controller is
        // null or the location permission is missing.
        if (getGoogleMapController() != null && PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(true);
        }
    }

    @Override
    public void onAccessibilityChanged() {
        // Refreshes the map wrapper layout whenever accessibility changes; mapWrapperLayout is
        // looked up in onCreate.
        mapWrapperLayout.refresh();
    }

    public abstract int getMapContainerId();

    /**
     * Returns early once the map exists, or when the container does not yet hold a MapFragment.
     * Otherwise it requests the map asynchronously, with this activity's onMapReady as the
     * callback.
     */
    protected void initMapFragment() {
        if (googleMap != null) {
            return;
        }

        // The cast requires the fragment in the map container to be the app's MapFragment;
        // onMapReady later relies on this field.
        mapFragmentHost = (MapFragment) getSupportFragmentManager().findFragmentById(getMapContainerId());
        if (mapFragmentHost == null) {
            return;
        }

        mapFragmentHost.getMapAsync(this);

    }

    protected abstract void showLocationAddress(LatLng latLng);

    protected void resetMapState() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().enableRoutes();
        }
    }

    protected abstract String getCurrentAddress();

    public abstract InRideLocationButton getInRideLocationButton();

    protected void requestCurrentLocation() {
        // Without Play Services no location is requested. A last location is used only when it is
        // non-null and the controller exists; it is stored in lastLocation and drawn as the
        // location dot.
        if (!EmailIntentBuilder.checkPlayServices(this)) {
            return;
        }

        BackgroundExecutor.getInstance().getLastLocation(location -> {
            if (location != null) {
                if (getGoogleMapController() == null) {
                    return;
                }
                lastLocation = location;
                getGoogleMapController().updateLocationDot(lastLocation);
            }
        });
    }

    /**
     * Event-bus subscriber on the main thread that routes each camera action to its overridable
     * hook; values not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(MapActionType state) {
        switch (state) {
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
        }
    }

    /**
     * Marks the client connected and tries to attach the location source, which succeeds only if
     * the map has already loaded.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        connected = true;
        enableLocationSource();
    }

    /**
     * Only the flag is cleared; a location source already attached stays in place.
     */
    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connecting is asynchronous, and onConnected follows later through the callback
        // registered here.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();

        this.addressHistory = new AddressHistoryRepository(this);
        this.mapWrapperLayout = findViewById(R.id.map_relative_layout);
        // Registers with the service component; onDestroy unregisters before disconnecting the
        // client.
        ViaRiderApplication.getInstance().getServiceComponent().register(this);
        this.favoritesAddresses = FavoritesAddressRepository.getInstance();
        this.mapFragment = MapFragment.newInstance();

        // Adds the map fragment under the container id, which is the same id initMapFragment later
        // uses to find it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(getMapContainerId(), mapFragment, "map");
        fragmentTransaction.commit();

        this.currentLocationButton = findViewById(R.id.ivCurrentLocation);
        // The layout must contain this button, since it is used without a null check.
        currentLocationButton.setButtonType(MapPinType.LOCATION);
    }

    /**
     * Unregisters and disconnects before calling super, so the teardown happens while the activity
     * state is still intact.
     */
    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getServiceComponent().unregister(this);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Fills in the first address only while activityStarted is false; while started, the event is
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(InternetConnectedEvent event) {
        if (!activityStarted) {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTimeIfNeeded();
        } else {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }

    /**
     * The map calls this after rendering. The controller is dereferenced without a check because
     * onMapReady created it before registering this callback.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        logger.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        logger.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");
        setLoadingVisible(isMapInitialized());
        onMapRefresh();

        getGoogleMapController().updateMarkerVisibility();
    }

    public void onMapRefresh() {
    }

    /**
     * Runs once the map is available and orders the setup so that each later step finds the
     * controller and the map in place.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        // The controller field is set directly here. googleMap is not assigned until further down,
        // so the lazy getter would still return null at this point.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new MapController(this, googleMap, this);
        } else {
            getGoogleMapController().setGoogleMap(googleMap);
        }

        // Idle camera events go to onMapIdle, which relies on the controller created above.
        googleMap.setOnCameraIdleListener(this::onMapIdle);
        // false keeps the map's default: the camera centres on the tapped marker.
        googleMap.setOnMarkerClickListener(marker -> {
            onMarkerSelected(marker);
            return false;
        });
        enableMyLocation();
        applyMapSettings();
        // mapFragmentHost is set in initMapFragment, the path that requests this callback, so it
        // is expected to be set here.
        mapFragmentHost.setMapController(getGoogleMapController());
        // Only from this point on does getGoogleMapController see a map and stop returning a null
        // controller.
        this.googleMap = googleMap;
        mapLoaded = true;

        if (this.googleMap == null) {
            return;
        }

        // The height of the pickup marker bitmap is passed to the wrapper layout together with the
        // map.
        BitmapDrawable pickupDrawable = (BitmapDrawable)
                ResourcesCompat.getDrawable(getResources(), R.drawable.pickup_marker, null);
        int mMarkerHeight = pickupDrawable.getBitmap().getHeight();
        mapWrapperLayout.attachMap(this.googleMap, mMarkerHeight);

        // setup map styling
        this.mapStyle = SeasonalConfigRepository.getInstance().getMapStyle(this);
        if (TextUtils.isEmpty(mapStyle)) {
            mapStyle = StringUtils.readRawResource(R.raw.map_style);
        }

        // same style with business POIs visible
        mapStyleWithPoi = mapStyle.substring(0, mapStyle.length() - 1) +
                ",{\n" +
                "    \"featureType\": \"poi.business\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"visibility\": \"on\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }]";

        // mapStyleIndex starts at -1, so this always applies the base style on the first map.
        setMapStyle(0);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");
        // A forced request with no listener; the polygons reach subclasses only through
        // onServiceBoundsLoaded.
        fetchServiceBounds(null, true, new RequestFailureInvestigation(getClass(), "onMapReady"));
        googleMap.setOnMapLoadedCallback(this);
        setupMapListeners();
        setupMapUi();

        //center map to user location
        logger.debug("CHECK_CURRENT_LOCATION, onMapReady");
        // Runs after the subclass UI setup, so the controller and its pickup state already exist
        // when the address is set.
        centerOnStartLocation();

        // A second chance to attach the location source: it succeeds if the client is already
        // connected, and otherwise onConnected attaches it later.
        enableLocationSource();
    }

    public abstract void setupMapListeners();

    /**
     * Forwards the marker's position, id and title to onLocationSelected, which is empty here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        onLocationSelected(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    protected void onLocationSelected(LatLng location, String id, String title) {
    }

    /**
     * The map fragment's pause is forwarded by hand, and the location button is refreshed while
     * the controller exists.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mapFragment != null) {
            mapFragment.onPause();
        }

        if (getGoogleMapController() != null) {
            getGoogleMapController().refreshLocationButton();
        }
    }

    /**
     * Forwards resume to the map fragment and re-checks the location permission for the My
     * Location layer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mapFragment != null) {
            mapFragment.onResume();
        }

        enableMyLocation();
    }

    /**
     * This subscriber does not set ThreadMode.MAIN, so EventBus runs it on the posting thread. The
     * loading indicator is updated for every state, but only SERVICE_AREA_LOADED calls the hook.
     */
    @Subscribe
    public void onServiceAreaEvent(ServiceStateEvent event) {
        switch (event.getState()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;
        }
        setLoadingVisible(isMapInitialized());
    }

    /**
     * Ignored in FavoritePickupDropoffActivity; elsewhere the message is shown as the address only
     * while activityStarted is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(MessageEvent event) {
        if (this instanceof FavoritePickupDropoffActivity)
            //- this will be handled internally
            return;

        if (activityStarted) {
            String message = event.getMessage();
            showAddress(message);
        }
    }

    protected void onServiceAreaLoaded() {
        // does nothing
    }

    /**
     * Marks the activity visible and, only when Play Services are available, requests the map;
     * initMapFragment returns at once if the map already exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");
        if (getVisibilityController() != null) {
            getVisibilityController().setVisible(true);
        }

        if (EmailIntentBuilder.checkPlayServices(this)) {
            initMapFragment();
        }
    }

    /**
     * Marks the activity not visible before calling super.
     */
    @Override
    protected void onStop() {
        logger.debug("onStop()");
        if (getVisibilityController() != null) {
            getVisibilityController().setVisible(false);
        }
        super.onStop();
    }

    /**
     * Sets the address for the new location when the map camera changes.
     *
     * @param position map camera position
     */
    @Override
    public void onCameraChanged(@NonNull CameraPosition position) {
        // Only while the pickup is shown; otherwise camera moves are just logged and no camera
        // update is applied.
        if (getGoogleMapController() != null && getGoogleMapController().isPickupShown()) {
            logger.debug("GEOCODER_CHECK, onCameraMoved(): address = "
                    + getCurrentAddress() + ", " + position);
            // While a proposal deeplink is set, the address is not rewritten, but the camera
            // update below still happens.
            if (proposalDeeplink == null) {

                // With the dropoff shown, null is passed as the address, so setAddressByLocation
                // uses a whitelist polygon label or looks the location up afresh instead of
                // reusing the current address.
                if (getGoogleMapController().isDropoffShown()) {
                    setAddressByLocation(position.target, null);
                } else {
                    setAddressByLocation(position.target, getCurrentAddress());
                }
            }

            onCameraMoveUpdated(position);
        } else {
            logger.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + position);
        }
    }

    /**
     * Updates the loading indicator, passes the camera position to the controller and refreshes
     * the map, in that order.
     */
    protected void onCameraMoveUpdated(CameraPosition cameraPosition) {
        setLoadingVisible(isMapInitialized());
        applyCameraPosition(cameraPosition);
        onMapRefresh();
    }

    protected void applyCameraPosition(CameraPosition cameraPosition) {
        // No null check, so callers must already have a controller; onCameraChanged and
        // onMapGestureFinished both check first.
        getGoogleMapController().updateCameraPosition(cameraPosition);
    }

    /**
     * @param param 0 for the base style, any other value for the style with business POIs
     */
    protected void setMapStyle(int param) {
        // Skips the call when the map is missing or the requested index is already applied. Any
        // non-zero value selects the POI style, but the exact value is stored: setMapStyle(1)
        // twice applies the POI style once, while 1 then 2 applies it twice.
        if (param != mapStyleIndex && googleMap != null) {
            String style = param == 0 ? mapStyle : mapStyleWithPoi;
            MapStyleOptions style1 = new MapStyleOptions(style);

            this.googleMap.setMapStyle(style1);
            mapStyleIndex = param;
        }
    }

    protected boolean isLocationInServiceArea(LatLng latLng) {
        // Requires a controller; there is no null check here.
        return getGoogleMapController().isInServiceArea(latLng);
    }

    @Override
    @CallSuper
    public void onMapTouchEvent(MotionEvent event) {

    }

    /**
     * Forwards the scroll deltas to the controller once it exists.
     */
    @Override
    @CallSuper
    public void onMapScrolledBy(float deltaX, float deltaY) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onMapScrolledBy(deltaX, deltaY);
        }
    }

    /**
     * Ends the gesture in the controller and then applies its resulting camera position.
     */
    @Override
    @CallSuper
    public void onMapGestureFinished() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onGestureFinished();
            applyCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    /**
     * This and the next two overrides delegate without a null check, so they assume map gestures
     * occur only after onMapReady has created the controller.
     */
    @Override
    @CallSuper
    public void onMapZoomed(double newRatio) {
        getGoogleMapController().onMapZoomed(newRatio);
    }

    @Override
    @CallSuper
    public void onMapPanned(float diffX, float diffY) {
        getGoogleMapController().onMapPanned(diffX, diffY);

    }

    @Override
    @CallSuper
    public void setMapInteractive(boolean interactive) {
        getGoogleMapController().setMapInteractive(interactive);
    }

    @Override
    public void onZoomAction(ZoomAction action) {
    }

    /**
     * Hooks for the map screen; empty here, subclasses add their own handling.
     */
    @CallSuper
    public void resetFavoriteLabels() {}

    @CallSuper
    public void updateActiveState(boolean active) {}

    @CallSuper
    public void onMapDragged(float x, float y) {}

    @CallSuper
    protected void updateAddressViews(boolean isInServiceArea) {}

    /**
     * Includes restricted polygons in the lookup.
     */
    protected ServicePolygon findPolygonForLocation(LatLng location) {
        return getPolygonByLocation(location, true);
    }

    /**
     * Turns gestures on or off in two places: the map fragment, and the map's own UI settings once
     * the map exists.
     */
    protected void setMapGesturesEnabled(boolean enabled) {
        ((MapFragment) mapFragment).setEnabled(enabled);

        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    /**
     * Registered only in onMapReady after the controller exists, which is why no null check is
     * made.
     */
    @Override
    @CallSuper
    public void onMapIdle() {
        getGoogleMapController().onMapIdle();
    }

    public abstract void onServiceBoundsLoaded(ServiceAreaData response);

    protected void setLoadingVisible(boolean showLoading) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setLoadingVisible(showLoading);
        }
    }

    /**
     * An address request with no given address text and no camera callback.
     */
    protected void requestAddressAt(LatLng latLng, boolean useFallbackAddressIfEmpty, int requestId) {
        requestAddress(latLng, null, useFallbackAddressIfEmpty, requestId, null);
    }

    /**
     * Requests the map if needed. With a controller, it resets the view state to UNKNOWN and fires
     * the camera-change-started hook before the lookup; without one, nothing happens.
     */
    protected void requestAddress(LatLng latLng, String addressParam, boolean useFallbackAddressIfEmpty,
                                  int requestId, AnimationFinishedCallback onCameraMovedListener) {
        initMapFragment();

        if (getGoogleMapController() != null) {
            getGoogleMapController().setMapViewState(ServiceAreaController.MapViewState.UNKNOWN);
            onCameraChangeStarted();
            getGoogleMapController().requestAddress(latLng, addressParam, useFallbackAddressIfEmpty, requestId, onCameraMovedListener);
        }
    }

    /**
     * Needs Play Services. It refreshes the last location, then asks the controller to load bounds
     * and updates the loading indicator once the animation finishes.
     */
    protected void loadServiceBounds(boolean forceMapMove, int requestId) {
        if (EmailIntentBuilder.checkPlayServices(this)) {
            requestCurrentLocation();

            if (getGoogleMapController() != null) {
                getGoogleMapController().loadServiceBounds(forceMapMove, requestId, new AnimationFinishedCallback() {
                    @Override
                    public void onFinished() {
                        setLoadingVisible(isMapInitialized());
                    }
                });
            }
        }
    }

    /**
     * A resolvable failure starts the Play Services resolution, with its result returning under
     * request code 9000; otherwise checkPlayServices runs again.
     */
    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        logger.warning("onConnectionFailed()");

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            EmailIntentBuilder.checkPlayServices(this);
        }
    }

    public abstract void showAddress(String address);

    /**
     * When forced, a request is always sent. When not forced and the controller is null or has
     * route tasks, a request is sent only if no listeners are pending. When not forced and the
     * controller has no route tasks, no request is sent and the listener receives the controller's
     * route points at once. A listener is queued only when a request goes out.
     */
    protected void fetchServiceBounds(final ServiceBoundsListener listener, boolean forceRequest, RequestFailureInvestigation relatedFailure) {
        boolean isExecuteRequest;
        if (!forceRequest) {
            if (getGoogleMapController() == null || getGoogleMapController().hasRouteTasks()) {
                // skip the request while listeners of an earlier one are still pending
                isExecuteRequest = pendingServiceBoundsListeners == null || pendingServiceBoundsListeners.isEmpty();
            } else {
                isExecuteRequest = false;
            }
        } else {
            isExecuteRequest = true;
        }

        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }

        if (listener != null && isExecuteRequest) {
            pendingServiceBoundsListeners.add(listener);
        }

        logger.debug(new StringBuilder().append("getServiceBounds isExecuteRequest=").append(isExecuteRequest).
                append(" forceRequest=").append(forceRequest).
                append(" getGoogleMapController() == null: ").append(getGoogleMapController() == null).
                append(" mPendingServiceBoundsListeners=").append(pendingServiceBoundsListeners).
                toString());

        if (isExecuteRequest) {
            // Without stored credentials, no request is sent and the session is logged out
            // instead.
            Optional<Credentials2> credentials = Optional.ofNullable(credentialsRepository.getCredentials().orElse(null));
            if (credentials.isPresent())
                new ServiceAreaRequest(credentials.get(), getCityId(), createRequestHeaders(),
                        new ResponseListener<ServiceAreaData>() {
                            @Override
                            public void onResponse(ServiceAreaData responseList) {
                                // The subclass gets the full response first. Then each queued
                                // listener receives the polygon list, and the queue is cleared so
                                // later calls can send again.
                                onServiceBoundsLoaded(responseList);

                                if (pendingServiceBoundsListeners != null) {
                                    for (ServiceBoundsListener mPendingServiceBoundsListener : pendingServiceBoundsListeners) {
                                        if (mPendingServiceBoundsListener != null) {
                                            mPendingServiceBoundsListener.onPolygonsReceived(responseList.getPolygonList());
                                        }
                                    }

                                    pendingServiceBoundsListeners.clear();
                                }
                            }

                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        // On error, queued listeners are dropped without being called, which also
                        // makes room for the next request.
                        if (pendingServiceBoundsListeners != null) {
                            pendingServiceBoundsListeners.clear();
                        }
                    }
                }
                ).setFailureInvestigation(relatedFailure).send();
        else SessionLogoutUtils.logout(this);
        } else if (getGoogleMapController() != null && !getGoogleMapController().hasRouteTasks()) {
            // Delivers the controller's route points directly in place of a server request.
            if (listener != null) {
                listener.onPolygonsReceived(getGoogleMapController().getRoutePoints());
            }
        }
    }

    /**
     * Returns null when the controller is missing or no polygon covers the location.
     */
    protected ServicePolygon getPolygonByLocation(LatLng location, boolean includingRestricted) {
        ServicePolygon retVal = null;

        if (getGoogleMapController() != null) {
            retVal = getGoogleMapController().getServicePolygonAt(location, includingRestricted);
        }

        logger.debug("getPolygonByLocation retVal=" + retVal);

        return retVal;
    }

    /**
     * Same pattern as getPolygonByLocation, but through the controller's allowed-polygon lookup.
     */
    protected ServicePolygon getPermittedPolygonByLocation(LatLng location) {
        ServicePolygon retVal = null;

        if (getGoogleMapController() != null) {
            retVal = getGoogleMapController().getAllowedPolygonAt(location, true);
        }

        logger.debug("getPermitedPolygonByLocation retVal=" + retVal);
        return retVal;
    }

    /**
     * Displays the address for the given location: the polygon label for manual whitelist polygons,
     * else the given address, else the address looked up for the location.
     */
    protected void setAddressByLocation(LatLng location, String address) {
        // Uses the restricted-inclusive lookup, so a manual whitelist polygon's label is shown
        // even in restricted areas.
        ServicePolygon polygon = findPolygonForLocation(location);

        if (polygon != null && polygon.isManualWhitelistSelection()) {
            showAddress(polygon.getLabel());
        } else if (!TextUtils.isEmpty(address)) {
            showAddress(address);
        } else {
            logger.debug("setAddressByLocation() latLng: " + location);
            showLocationAddress(location);
        }
    }

    /**
     * Receives polygons either from a fresh service-area response or from the controller's route
     * points.
     */
    protected interface ServiceBoundsListener {
        void onPolygonsReceived(List<ServicePolygon> restrictions);
    }
}
