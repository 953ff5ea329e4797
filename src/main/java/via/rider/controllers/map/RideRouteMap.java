/*
 * Draws a ride's route on the map as a solid polyline with dot markers at its stops and at the
 * route's end point, and turns the first stop within the server-given notify distance of the
 * vehicle into a larger bubble icon. Heartbeat responses arrive through onLoaded, which resets
 * everything when the route id is empty and calls fetchRoute when the id or a non-null ride status
 * changes. A successful fetch stores the route points, draws the polyline, starts a background
 * projection against the vehicle position and rebuilds the stop markers. Vehicle location updates
 * re-run the projection, which replaces the polyline's points and removes markers no longer on
 * that path. Work that needs the map can be queued with runWhenReady until onMapReady runs it.
 */
package via.rider.controllers.map;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import via.rider.ViaRiderApplication;
import via.rider.components.map.StopMarkerIcon;
import via.rider.frontend.error.CouldNotGetRiderCurrentRideRouteError;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RoutePoint;
import via.rider.frontend.ride.model.StopPoint;
import via.rider.frontend.request.GetRouteRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.callbacks.CancelCallback;
import via.rider.model.LocationWithZoom;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.BitmapUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.GeoUtils;
import via.rider.util.RouteProjectionTask;

public class RideRouteMap extends BaseMapController implements BooleanResultCallback {

    private final ViaLogger logger = ViaLogger.getLogger(RideRouteMap.class);
    /**
     * The fade-in of a new bubble waits 500 ms and then runs for 1000 ms, as ValueAnimator counts
     * these values in milliseconds.
     */
    private static final int ALPHA_ANIMATION_DURATION = 1000;
    private static final int ALPHA_ANIMATION_DELAY = 500;
    /**
     * The pulse under a new bubble grows the dot bitmap from 1x to 1.6x over 1500 ms, so a 40 px
     * dot ends at 64 px.
     */
    private static final int SCALE_ANIMATION_DURATION = 1500;
    private static final float SCALE_ANIMATION_MAX_SCALE = 1.6f;

    /**
     * Told through onCancel after each successful route fetch, and when the route id turns empty
     * while the ride status differs from the last one seen.
     */
    private CancelCallback routeUpdateListener;
    private Polyline routePolyline;
    /**
     * Raw route from the latest route response, or an empty list after reset, so callers can
     * iterate it without a null check.
     */
    private List<RoutePoint> routePoints;
    /**
     * Points actually drawn in the polyline; replaced by each projection result and emptied by
     * reset.
     */
    private List<RoutePoint> projectedRoutePoints = new ArrayList<>();
    /**
     * Route id of the last fetch started; set back to null by reset and by a route-not-found
     * error, so the next heartbeat carrying a route id fetches it again.
     */
    private String routeIdentifier;
    private RideStatus rideStatus;
    /**
     * Keyed by LatLng equality so a marker's position can find its stop; replaced on each rebuild
     * of the stop markers.
     */
    private Map<LatLng, StopPoint> stopsByPosition = new HashMap<>();
    /**
     * Position of the stop chosen for the bubble; cleared on each rebuild and then set to the
     * first position within notify distance.
     */
    private LatLng selectedPosition;
    private List<Marker> stopMarkers = new ArrayList<>();
    /**
     * Marker currently shown as the bubble, so markers rebuilt at the same position keep the
     * bubble icon.
     */
    private Marker bubbleMarker;

    private HeartBeatResponse rideInfo;
    private CityRepository cityRepository;
    private Disposable projectionDisposable;
    /**
     * Screen areas passed to StopMarkerIcon.fitInBounds; while null, bubble icons are built
     * without fitting.
     */
    private Rect[] bubbleBounds;
    private LocationWithZoom vanPosition;
    private boolean rideStatusChanged;
    private Bitmap dotBitmap;
    /**
     * Distance threshold from the latest route response, compared against the vehicle distance in
     * isNearPickup; it stays 0 until the first response arrives.
     */
    private int notifyDistance;
    /**
     * Tasks queued by runWhenReady while googleMap is null, run in order by onMapReady.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Constructor to create instance of the taken route path visualizer
     *
     * @param activity with Map Fragment
     */
    public RideRouteMap(Activity activity, GoogleMap map) {
        super(activity, map);
        cityRepository = new CityRepository(activity);
        // Puts a fresh instance in its empty state, so routePoints and projectedRoutePoints are
        // non-null lists from the start.
        reset();

        // Converted once and reused for every plain stop marker and for each frame of the pulse
        // animation.
        dotBitmap = BitmapUtils.drawableToBitmap(activity, R.drawable.blue_dot);
    }

    /**
     * Draws the ride route polyline
     */
    private void drawRoutePolyline() {
        // Built from projectedRoutePoints as they stand, which may still be empty right after a
        // fetch; projectRoute later sets the projected points with setPoints.
        routePolyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(toLatLngs(projectedRoutePoints))
                .width(activity.getResources().getDimension(R.dimen.polyline_width))
                .color(ContextCompat.getColor(activity, R.color.ride_visualization_polyline)));
    }

    /**
     * Clears the stops markers
     */
    private void clearStopMarkers() {
        // Each marker is removed from the map before the list is cleared, so hasMultipleStops and
        // removeMarkersOffRoute see no stale markers.
        if (stopMarkers != null) {
            for (Marker stopMarker : stopMarkers) {
                stopMarker.remove();
            }
            stopMarkers.clear();
        }
    }

    /**
     * Provides the current city id
     *
     * @return The current city id
     */
    private Long currentCityId() {
        return getCityRepository().getCity().getCityId();
    }

    /**
     * Provides the current city repository
     *
     * @return The current city repository
     */
    private CityRepository getCityRepository() {
        // The constructor already creates the repository; this only covers the case where the
        // field is null.
        if (cityRepository == null) {
            cityRepository = new CityRepository(activity);
        }
        return cityRepository;
    }

    /**
     * Runs the task now when the map is there, else once it arrives.
     */
    public void runWhenReady(@NonNull Runnable task) {
        // A null googleMap means the map is not ready yet, so the task waits in pendingTasks
        // instead of running.
        if (googleMap != null) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Copies the queue and clears it before running, so a task that calls runWhenReady cannot
        // change the list being iterated and each queued task runs once.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void setRouteUpdateListener(CancelCallback routeUpdateListener) {
        this.routeUpdateListener = routeUpdateListener;
    }

    /**
     * Reset the rider route time line to default values (before route is received)
     */
    public void reset() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        clearStopMarkers();

        // Stops a projection still in flight, so its result cannot refill projectedRoutePoints or
        // touch markers after the route was cleared.
        if (projectionDisposable != null && !projectionDisposable.isDisposed()) {
            projectionDisposable.dispose();
        }
        projectedRoutePoints = new ArrayList<>();
        routePoints = new ArrayList<>();
        // With the id cleared, the next non-empty route id counts as new and triggers a fetch.
        routeIdentifier = null;
    }

    public boolean hasRoute() {
        // True from the first successful fetch that draws the polyline until reset removes it.
        return routePolyline != null;
    }

    public boolean hasMultipleStops() {
        // The route end point also gets a marker, so one stop plus the end point already counts as
        // multiple.
        return stopMarkers != null && stopMarkers.size() > 1;
    }

    /**
     * Log Impression of Van to Pickup Route and stops
     */
    private void logRouteRefreshImpression(boolean isRouteShown) {
        Map<String, String> customProperties = new HashMap<>();

        if (rideInfo != null) {
            if (rideInfo.getCurrentRideDetails() != null) {
                customProperties.put("ride_id", String.valueOf(rideInfo.getCurrentRideDetails().getRideId()));
                customProperties.put("rider_id", String.valueOf(rideInfo.getCurrentRideDetails().getRideInfo().getRiderId()));
            }
        }
        customProperties.put("route_id", routeIdentifier);
        // Based on routePoints, which after a failed fetch still hold the previous route, so this
        // can read yes while get_route_successful is no.
        customProperties.put("is_route_shown", routePoints.size() > 0 ? "yes" : "no");
        customProperties.put("is_route_tasks_shown", stopsByPosition.size() > 0 ? "yes" : "no");
        customProperties.put("get_route_successful", isRouteShown ? "yes" : "no");
        // Only ACCEPTED maps to wfr; any other status, null included, is reported as in-ride.
        customProperties.put("phase", RideStatus.ACCEPTED.equals(rideStatus) ? "wfr" : "in-ride");
        EventsLogger.logCustomProperty("route_refresh_impression", MParticle.EventType.Other, customProperties);
    }

    /**
     * A listener for the On load event of the rider map
     *
     * @param rideInfo      the current rider ride info
     */
    @Override
    public void onLoaded(HeartBeatResponse rideInfo, boolean isFullContent) {
        this.rideInfo = rideInfo;
        String newRouteIdentifier = rideInfo.getRouteIdentifier();
        RideStatus newRideStatus = null;

        if(rideInfo.getCurrentRideDetails() != null){
            newRideStatus = rideInfo.getCurrentRideDetails().getRideStatus();
        }

        // The vehicle position is only replaced when the response carries coordinates, so a
        // heartbeat without a location keeps the last known one.
        if(ObjectUtils.resolveOrNull(() -> rideInfo.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng()) != null) {
            vanPosition = ObjectUtils.resolveOrNull(() -> toVehiclePosition(rideInfo.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation()));
        }

        // An empty or null route id clears the map; the listener is told only when the ride status
        // also changed, so repeated empty heartbeats notify once.
        if (TextUtils.isEmpty(newRouteIdentifier)) {
            reset();
            if(routeUpdateListener != null && !Objects.equals(newRideStatus, this.rideStatus)) {
                routeUpdateListener.onCancel();
            }
        } else if (!TextUtils.equals(newRouteIdentifier, routeIdentifier) || (newRideStatus != null && !newRideStatus.equals(this.rideStatus))) {
            rideStatusChanged = newRideStatus != null && !newRideStatus.equals(this.rideStatus);
            fetchRoute(newRouteIdentifier);
            // Recorded right after the call, so later heartbeats with the same id and status do
            // not fetch again.
            routeIdentifier = newRouteIdentifier;
        }

        // Bubble choice is rechecked on every heartbeat with a route, because the vehicle may have
        // come within notify distance of a stop.
        if(!TextUtils.isEmpty(newRouteIdentifier))
            updateMarkerIcons();
        // Stored only after the comparisons above, so the next heartbeat compares against this
        // one.
        this.rideStatus = newRideStatus;

        logger.info("RIDE VISUALIZATION ROUTE " + TextUtils.join(";", projectedRoutePoints));

    }

    private void projectRoute(LocationWithZoom vanPosition) {
        // No projection while the route is empty; otherwise the projection runs on the computation
        // scheduler and its result is applied on the main thread, where map objects are changed.
        if (!routePoints.isEmpty()) {
            projectionDisposable = new RouteProjectionTask(vanPosition, false, routePoints)
                    .snapStops().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        projectedRoutePoints = result.getStops();
                        if (routePolyline != null) {
                            routePolyline.setPoints(toLatLngs(projectedRoutePoints));
                        }
                        removeMarkersOffRoute();
                    }, throwable -> logger.error("Projection for IRV failed", throwable));
        }
    }

    public boolean isNearPickup(LatLng position) {
        // Without a known vehicle position no stop counts as near. The check is inclusive: with
        // notifyDistance 200, a stop 150 m or 200 m away is near, 201 m is not.
        if (vanPosition == null) {
            return false;
        }
        float distance = GeoUtils.distanceBetween(vanPosition.toLatLng(), position);
        return distance <= notifyDistance;
    }

    private void removeMarkersOffRoute() {
        // Markers to drop are collected first and removed afterwards, so the list is not changed
        // while it is walked by index.
        List<Marker> toRemove = new ArrayList<>();
        for (int i = 0; i < stopMarkers.size(); i++) {
            // Tests against the polyline's current points along straight segments, not geodesics,
            // with the library's default tolerance.
            if (PolyUtil.isLocationOnPath(stopMarkers.get(i).getPosition(), routePolyline.getPoints(), false)) {
                continue;
            }

            toRemove.add(stopMarkers.get(i));
        }

        for (Marker marker : toRemove) {
            marker.remove();
            stopMarkers.remove(marker);
        }
    }

    /**
     * Fetches the route for the ride
     *
     * @param routeIdentifier the new route identifier
     */
    private void fetchRoute(String routeIdentifier) {
        Optional credentials = new CredentialsRepository(activity).getCredentials();
        // Without stored credentials no request is made and only a warning is logged.
        if (credentials.isPresent()) {
            // The city id is sent only while BackgroundExecutor is enabled; otherwise the request
            // carries null.
            BaseRequest request = new GetRouteRequest((Credentials) credentials.get(),
                    BackgroundExecutor.getInstance().isEnabled() ? currentCityId() : null,
                    routeIdentifier,
                    new DeviceInfoProvider(activity).buildRequest(),
                    response -> {
                        // Any earlier projection was built on the previous route points, so it is
                        // disposed before those points are replaced.
                        if (projectionDisposable != null) {
                            projectionDisposable.dispose();
                        }
                        routePoints = response.getRoutePoints();
                        notifyDistance = response.getNotifyDistance();
                        // The polyline is created once; later routes reach it through
                        // projectRoute's setPoints.
                        if(routePolyline == null ) {
                            drawRoutePolyline();
                        }

                        // Projection needs a vehicle position; without one the polyline keeps the
                        // points it was drawn with.
                        if (vanPosition != null) {
                            projectRoute(vanPosition);
                        }
                        rideStatusChanged |= response.getStopPoints().size() != stopsByPosition.size();
                        // Takes the route points straight from the response, since stop positions
                        // are found by stop id on the raw route.
                        rebuildStopMarkers(response.getRoutePoints(), response.getStopPoints());

                        if(routeUpdateListener != null) {
                            routeUpdateListener.onCancel();
                        }
                        logRouteRefreshImpression(true);

                    }, throwable -> {
                // Rethrows to branch on the error type: route-not-found clears routeIdentifier so
                // the same id is fetched again on the next heartbeat, and an APIError only has its
                // stack trace printed.
                try {
                    throw throwable;
                } catch (CouldNotGetRiderCurrentRideRouteError couldNotGetRiderCurrentRideRouteError) {
                    this.routeIdentifier = null;
                } catch (APIError apiError) {
                    apiError.printStackTrace();
                }
                // Both error branches end here, so every failure is logged as an impression with
                // get_route_successful set to no.
                logRouteRefreshImpression(false);
                logger.error("GetRouteRequest failed", throwable);
            });
            request.send();
        } else {
            logger.warning("Get Route was called while user is not logged in");
        }
    }

    /**
     * Updates the list of stop points displayed on the map
     *
     * @param routePoints List of route point along the ride's route used to get the location of the stops
     * @param newStops    list of stops to show on the map
     */
    private void rebuildStopMarkers(List<RoutePoint> routePoints, List<StopPoint> newStops) {
        List<LatLng> positions = new ArrayList<>();
        Map<Integer, LatLng> stopIdToPosition = new HashMap<>();
        // Route points with stop id 0 are not stops; each other point maps its stop id to its
        // position, so a later point with the same id replaces an earlier one.
        for (RoutePoint routePoint : routePoints) {
            if (routePoint.getStopPointId() != 0) {
                stopIdToPosition.put(routePoint.getStopPointId(), routePoint.getGoogleLatLng());
            }
        }
        selectedPosition = null;
        stopsByPosition = new HashMap<>();
        // Stops whose id has no point on the route get no marker and no entry in stopsByPosition.
        for (StopPoint stopPoint : newStops) {
            LatLng position = stopIdToPosition.get(stopPoint.getId());
            if (position != null) {
                //this gets the first location near pickup
                if (selectedPosition == null && isNearPickup(position)) {
                    selectedPosition = position;
                }
                positions.add(position);
                stopsByPosition.put(position, stopPoint);
            }
        }

        // When the chosen stop moved, the old bubble is forgotten so updateMarkerIcons can bubble
        // and animate the new one.
        if(bubbleMarker != null && selectedPosition != null && !bubbleMarker.getPosition().equals(selectedPosition)) {
            bubbleMarker = null;
        }


        // With a single route point no end marker is added; the end point usually has no
        // StopPoint, so createMarkerIcon gives it the plain dot.
        if (routePoints.size() > 1) {
            //Adding the finish point of the route to the marker positions
            RoutePoint finishRoutePoint = routePoints.get(routePoints.size() - 1);
            positions.add(finishRoutePoint.getGoogleLatLng());
        }

        // Old markers are removed only after the new positions are worked out, and the new ones
        // are added in the same pass.
        clearStopMarkers();
        for (LatLng point : positions) {
            // A marker at the bubble's position is created with the bubble icon, so a rebuild does
            // not briefly show a dot there.
            boolean showBubble = bubbleMarker != null && point.equals(bubbleMarker.getPosition());
            stopMarkers.add(googleMap.addMarker(new MarkerOptions()
                    .icon(showBubble ? createMarkerIcon(point, true) : BitmapDescriptorFactory.fromBitmap(dotBitmap))
                    .anchor(0.5f, 0.5f)
                    .zIndex(-1)
                    .position(point)));
        }
        // A final pass sets each marker's icon from selectedPosition and bubbleMarker.
        updateMarkerIcons();
    }

    /**
     * Updates the stop icons and handles the animation to hide/show
     */
    private void updateMarkerIcons() {
        if(stopMarkers != null) {
            for (Marker marker : stopMarkers) {
                // Falls back to the first marker within notify distance when the rebuild chose no
                // stop, for example when the vehicle position arrived after the fetch.
                if (selectedPosition == null && isNearPickup(marker.getPosition())) {
                    selectedPosition = marker.getPosition();
                }
                boolean shouldBubble = marker.getPosition().equals(selectedPosition);
                boolean bubbleExists = bubbleMarker != null && marker.getPosition().equals(bubbleMarker.getPosition());
                // The fade and pulse run only on API level 22 and below; above that bubbleMarker
                // is never assigned here, so selectedPosition alone decides the bubble.
                boolean animateBubble = Build.VERSION.SDK_INT <= 22;
                logger.info("MARKER " + marker.getPosition().toString() + " is " + (bubbleExists ? "showing bubble" : " not showing bubble") + " and it " + (isNearPickup(marker.getPosition()) ? "should" : "shouldn't"));
                marker.setIcon(createMarkerIcon(marker.getPosition(), shouldBubble || bubbleExists));

                // A new bubble on an older device starts transparent, becomes the tracked bubble,
                // and is faded in by animateBubble.
                if (shouldBubble && !bubbleExists && animateBubble) {
                    marker.setAlpha(0f);
                    bubbleMarker = marker;
                    animateBubble(marker);

                }
            }
        }
    }

    /**
     * Creates the marker icon
     *
     * @param position   the position of the checkpoint
     * @param selected   sets if the stop point is selected
     * @return the BitmapDescriptor of the icon to present on the map
     */
    private BitmapDescriptor createMarkerIcon(LatLng position, boolean selected) {
        // Only a selected position that belongs to a stop gets a bubble; every other case, the
        // route end point included, gets the plain dot.
        StopPoint stop = stopsByPosition.containsKey(position) ? stopsByPosition.get(position) : null;

        if(stop == null || !selected) {
            return BitmapDescriptorFactory.fromBitmap(dotBitmap);
        }

        final StopMarkerIcon stopMarkerIcon = new StopMarkerIcon(ViaRiderApplication.getInstance(), stop, selected);
        if(bubbleBounds != null) {
            stopMarkerIcon.fitInBounds(bubbleBounds, googleMap);
        }

        return BitmapDescriptorFactory.fromBitmap(stopMarkerIcon.getBitmap());
    }

    @Nullable
    private LocationWithZoom toVehiclePosition(PlaceSuggestion v) {
        LocationWithZoom vPos = new LocationWithZoom(GeoUtils.toLatLng(v.getLatlng()));
        vPos.setZoomLevel(v.getBearing());
        return vPos;
    }

    private List<LatLng> toLatLngs(List<RoutePoint> routePoints) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (RoutePoint routePoint : routePoints) {
            // Points without coordinates are skipped, so the result can be shorter than the input
            // list.
            if (routePoint.getLatLng() != null) {
                points.add(GeoUtils.toLatLng(routePoint.getLatLng()));
            }
        }
        return points;
    }

    /**
     * Handles the event of a new van location update
     * @param vPos new van location
     */
    public void onVanLocationChanged(LocationWithZoom vPos) {
        logger.debug("CHECK_ZOOM_MODES, updateRouteOnVanLocationChange");
        // Each new position re-runs the projection over the current route, which also drops
        // markers that fall off the projected path.
        this.vanPosition = vPos;
        projectRoute(vanPosition);
    }

    /**
     * Adjusts the given location relative to the last point of the route
     *
     * @param currentLocation current location of the van
     * @return the adjusted location, or the given one when there is no route
     */
    @NonNull
    public LatLng snapToRouteEnd(@NonNull LatLng currentLocation) {
        // Uses the last raw route point, not the projected one; after reset the list is empty and
        // the location comes back unchanged.
        List<LatLng> routePoints = toLatLngs(this.routePoints);
        if (routePoints != null && routePoints.size() > 0) {
            return GeoUtils.snapToPoint(currentLocation, routePoints.get(routePoints.size() - 1));
        }
        return currentLocation;
    }

    /**
     * Animates the new bubble into view
     *
     * @param bubbleMarker the marker containing the bubble
     */
    private void animateBubble(Marker bubbleMarker) {
        // The fade moves the bubble's alpha from 0 to 1 using the animated fraction, after the
        // start delay.
        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.addUpdateListener(animation -> bubbleMarker.setAlpha(animation.getAnimatedFraction()));
        alphaAnimator.setFloatValues(0.0F, 1.0F);
        alphaAnimator.setStartDelay(ALPHA_ANIMATION_DELAY);
        alphaAnimator.setDuration(ALPHA_ANIMATION_DURATION);
        alphaAnimator.start();

        // A separate marker at the bubble's position carries the pulse, and its icon is replaced
        // with a scaled dot on each frame.
        Marker scaleMarker = googleMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(bubbleMarker.getPosition()));

        createScaleAnimator(1, SCALE_ANIMATION_MAX_SCALE, animation -> {
            float value = (float) animation.getAnimatedValue();
            int width = (int) (dotBitmap.getWidth() * value);
            int height = (int) (dotBitmap.getHeight() * value);
            scaleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(dotBitmap, width, height, false)));

            // The pulse marker removes itself once the animated value reaches the maximum scale.
            if (value == SCALE_ANIMATION_MAX_SCALE) {
                scaleMarker.remove();
            }
        }).start();
    }

    /**
     * Create scale animator for the marker
     *
     * @param from           value to scale from
     * @param to             value to scale to
     * @param updateListener animation update listener
     */
    private ValueAnimator createScaleAnimator(float from, float to, ValueAnimator.AnimatorUpdateListener updateListener) {
        // Returned unstarted, so the caller decides when the scale animation begins.
        ValueAnimator markerAnimator = ValueAnimator.ofFloat(from, to);
        markerAnimator.setDuration(SCALE_ANIMATION_DURATION);
        markerAnimator.addUpdateListener(updateListener);
        return markerAnimator;
    }

    public void setBubbleBounds(Rect[] newBounds) {
        // New bounds redraw every icon, so existing bubbles are fitted to them at once.
        bubbleBounds = newBounds;
        updateMarkerIcons();
    }

    @Override
    public void onFailure3(APIError error) { }
}
