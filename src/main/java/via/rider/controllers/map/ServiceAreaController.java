package via.rider.controllers.map;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import dc.micro_transit.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.bus.PaymentMethodFilter;
import via.rider.eventbus.event.ServiceStateEvent;
import via.rider.frontend.geo.City;
import via.rider.frontend.geo.DestinationRestrictions;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.PolygonPermissions;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.LocationResultCallback;
import via.rider.model.PolylineBundle;
import via.rider.repository.CityRepository;
import via.rider.util.GeoUtils;

/**
 * This class handles the functionality of displaying the service area polygons on the map.
 * Handles Polygon exclusions and allowances, normal display of Service Area, dimmed and out of zone
 * polygon displays.
 */
public class ServiceAreaController extends BaseMapController {

    protected static final ViaLogger LOG = ViaLogger.getLogger(ServiceAreaController.class);

    /**
     * Enum to calculate whether the {@link com.google.android.gms.maps.GoogleMap} view is showing all
     * the polygons, showing the whole world or is on a bound area that is not the whole world
     * or not showing any of the polygons.
     */
    public enum MapViewState {
        WHOLE_WORLD, VISIBLE_AREA, FAR_AREA, UNKNOWN
    }

    /**
     * Checks whether a location is allowed for the given ride supplier.
     *
     * @param latLng the location to check
     * @return true if the location is served by rideSupplier and by none of otherRideSuppliers,
     * false otherwise
     */
    public boolean isLocationAllowed(LatLng latLng, RideSupplier rideSupplier, RideSupplier... otherRideSuppliers) {
        // Empty or missing polygon data always yields false, before any lookup runs. The location
        // must be served by rideSupplier and by none of otherRideSuppliers, so a point shared with
        // another supplier is rejected.
        return !hasNoPolygons() && GeoUtils.isLocationServedBy(latLng, polygonsById.values(), rideSupplier) &&
                !GeoUtils.isLocationServedBy(latLng, polygonsById.values(), otherRideSuppliers);
    }

    /**
     * This will alow the caller to pass a callback to get response back if location is allowed.
     *
     * @param latLng           to check if is allowed or not
     * @param resultCallback   async result with the response
     * @param rideSupplier     to filter by
     * @param otherRideSuppliers other ride suppliers to filter out
     */
    public void checkLocationAsync(final LatLng latLng, final LocationResultCallback resultCallback, final RideSupplier rideSupplier, final RideSupplier... otherRideSuppliers) {

        // Only the latest request matters: a still-pending check is cancelled so a stale answer
        // cannot reach the callback after a newer one. cancel(true) interrupts a running task, but
        // a task that has already posted its result to the main thread still delivers it.
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }

        // The polygon test runs on the single-thread executor, so checks are serialized and never
        // overlap. Only the callback is posted back to the main thread.
        pendingRequest = getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final boolean value = isLocationAllowed(latLng, rideSupplier, otherRideSuppliers);
                ActivityUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the check still runs and its result is
                        // dropped.
                        if (resultCallback != null) {
                            resultCallback.onResult(value);
                        }
                    }
                });
            }
        });
    }

    /**
     * Used to prevent drawing polygons that are no longer relevant with the current state
     */
    private MapViewState currentState;

    public ServicePolygon getPolygonByLocation(LatLng location, boolean searchWhitelists, Collection<ServicePolygon> checkPoly) {
        ServicePolygon retval = null;

        // With no polygons or a null location the method returns null without scanning. checkPoly
        // is only iterated when polygons exist, so a null collection passed while polygons exist
        // would fail here.
        if (!hasNoPolygons() && location != null) {
            for (ServicePolygon poly : checkPoly) {
                // Polygons whose converted point list is empty are skipped, because a containment
                // test needs a ring.
                if (!ListUtils.isEmpty(poly.getGoogleTypLatLngList())) {
                    boolean isContainsLocation = PolyUtil.containsLocation(location, poly.getGoogleTypLatLngList(), false);

                    if (isContainsLocation) {
                        // A manual whitelist polygon wins at once, but only when searchWhitelists
                        // is set. Otherwise the last containing polygon in iteration order is
                        // kept, so with overlapping polygons the result depends on the
                        // collection's order.
                        if (poly.isManualWhitelistSelection() && searchWhitelists) {
                            LOG.debug("getPolygonByLocation: return polygon polygon.getId(): " + poly.getId());
                            return poly;
                        }

                        LOG.debug("getPolygonByLocation: else polygon.getId(): " + poly.getId());
                        retval = poly;
                    }
                }
            }
        }

        LOG.debug("getPolygonByLocation: return polygon retval: " + (retval != null ? retval.getId() : "null"));
        return retval;
    }

    public void setCurrentState(MapViewState state) {
        currentState = state;
    }

    /**
     * @return the first of all polygons that contains the given location, or null
     */
    @Nullable
    public ServicePolygon getPolygonContaining(LatLng mapCenter) {
        // Scans the merged polygons rather than polygonsById, and returns the first hit in list
        // order.
        if (!ListUtils.isEmpty(allPolygons)) {
            for (ServicePolygon polygon : allPolygons) {
                if (!ListUtils.isEmpty(polygon.getGoogleTypLatLngList()) &&
                        PolyUtil.containsLocation(mapCenter, polygon.getGoogleTypLatLngList(), false))
                    return polygon;
            }
        }

        return null;
    }

    private boolean positionUnreliable = false;

    /**
     * This is to set variable that camera position movement was invoked either by user or code
     *
     * @param isUnreliable- if true camera was moved by code
     */
    public void setPositionUnreliable(boolean isUnreliable) {
        this.positionUnreliable = isUnreliable;
    }

    /**
     * The next three lines of functionality is to handle exclusions and allowance of polygons
     */
    private Map<Integer, ServicePolygon> polygonsById;
    private Map<Integer, PolygonPermissions> polygonPermissions;
    private String destinationBlockedMessage;

    /**
     * @param place place to check
     * @return whether the place lies in one of the polygons while being outside the service area
     */
    public boolean isWithinPolygons(LatLng place) {
        // Before polygon data is set there is nothing to test, so the answer is false.
        if (polygonsById == null)
            return false;

        // True only for a place that is inside some polygon yet not in the current service area.
        // That covers places in a restricted polygon, or in a polygon dropped by
        // refreshAllowedArea.
        boolean isOutOfCityBounds = !isInServiceArea(place);
        boolean isWithinPolygons = GeoUtils.isInAnyPolygon(polygonsById.values(), place);
        return isOutOfCityBounds && isWithinPolygons;
    }

    /**
     * Get the error message to display to the user if they're trying to select a
     * destination that's not allowed.
     *
     * @return destinationBlockedMessage message to show to the user in the destination
     * map selection screen
     */
    @Nullable
    public String getDestinationBlockedMessage() {
        return destinationBlockedMessage;
    }

    /**
     * All merged polygons of the city
     */
    private List<ServicePolygon> allPolygons;

    /**
     * Currently allowed service areas
     */
    private List<ServicePolygon> serviceAreas;

    /**
     * Used for showing user the out of zone polygons
     */
    private List<ServicePolygon> restrictedPolygons;

    /**
     * Polylines removed when the polygons are reset
     */
    private List<Polyline> outlinePolylines;

    /**
     * Overlay covering the whole map while dimming is enabled
     */
    private Polygon dimOverlay;
    private boolean dimmed = false;

    private @Nullable
    List<List<LatLng>> lastShownAreas;

    /**
     * The drawn polygons of the restricted areas
     */
    private List<Polygon> outOfZonePolygons;

    /**
     * The border around each polygon
     */
    private List<Polyline> borderLines;

    /**
     * The color configurations
     */
    private final int dimColor;
    private final int outOfZoneColor;

    private Polygon visibleArea;

    private boolean areasVisible = true;

    /**
     * Executor used for the background location checks.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The pending request of {@link ServiceAreaController#checkLocationAsync}
     */
    private Future pendingRequest;
    private LatLngBounds screenBounds;

    /**
     * Ring of eight points spanning almost the whole globe. Latitude stops at ±84.999, inside the
     * Web Mercator limit of about ±85.05. The paired points at ±0.1 longitude split each edge so
     * no single edge spans more than 180 degrees, which would make the fill wrap the wrong way.
     * The ring is shared by the dim overlay and by visibleArea, whose holes are cut out of it.
     */
    private static final List<LatLng> WORLD_BOUNDS_RING = new ArrayList<LatLng>() {
        {
            add(new LatLng(84.999, -179.3));
            add(new LatLng(84.999, -0.1));
            add(new LatLng(84.999, 0.1));
            add(new LatLng(84.999, 179.3));
            add(new LatLng(-84.999, 179.3));
            add(new LatLng(-84.999, 0.1));
            add(new LatLng(-84.999, -0.1));
            add(new LatLng(-84.999, -179.3));
        }
    };

    public ServiceAreaController(Activity context, GoogleMap gmap) {
        super(context, gmap);
        dimColor = ContextCompat.getColor(context, R.color.colorDimMap);
        outOfZoneColor = ContextCompat.getColor(context, R.color.colorOutZoneMap);
    }

    void hideAreas() {
        areasVisible = false;
        // The overlays are only touched when visibleArea exists and is shown, but areasVisible is
        // always recorded. That way updateAreaVisibility can reapply the state after the next
        // redraw.
        if (visibleArea != null && visibleArea.isVisible()) {
            visibleArea.setVisible(false);
            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon outerPolygon : outOfZonePolygons) {
                    outerPolygon.setVisible(false);
                }
            }

            // Returning early here is fine because the border lines are the last step of the
            // method.
            if (ListUtils.isEmpty(borderLines))
                return;

            for (Polyline outerPolygon : borderLines) {
                outerPolygon.setVisible(false);
            }
        }
    }

    public void clearDimOverlay() {
        // The overlay is hidden before it is removed, and dimmed is cleared so applyDimColors
        // starts working again.
        hideDimOverlay();
        dimmed = false;
        if (dimOverlay != null) {
            dimOverlay.remove();
            dimOverlay = null;
        }
    }

    /**
     * The fill color depends on whether the camera is inside of a service area or not
     *
     * @return the corresponding color
     */
    private int currentFillColor() {
        // The colors are looked up each time rather than using the cached fields, so they follow
        // the camera position when the polygon is drawn.
        return isCameraInServiceArea() ?
                ContextCompat.getColor(activity, R.color.colorDimMap) :
                ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * @return true if the camera target is inside the service area, false otherwise.
     */
    public boolean isCameraInServiceArea() {
        return isInServiceArea(googleMap.getCameraPosition().target);
    }

    /**
     * @return true if there are no service areas
     */
    public boolean hasNoServiceArea() {
        return ListUtils.isEmpty(serviceAreas);
    }

    /**
     * if the Service Polygons are null
     *
     * @return true if not polygons, false otherwide
     */
    public boolean hasNoPolygons() {
        // Null means polygon data was never set; an empty map means the server sent none. Both
        // count as "no polygons".
        return polygonsById == null || polygonsById.values().isEmpty();
    }

    /**
     * Resets the polygons if there are out of zone polygons or the service areas differ from all polygons
     */
    public void resetPolygons() {
        // Nothing is redrawn unless a restriction is active. That is the case when out-of-zone
        // polygons are drawn, or when refreshAllowedArea has replaced serviceAreas with a subset
        // that no longer equals allPolygons.
        boolean polygonsChanged = !ListUtils.isEmpty(outOfZonePolygons)
                || !ListUtils.safeEquals(serviceAreas, allPolygons);

        if (!polygonsChanged)
            return;

        // The restricted list is cleared before redrawing, so isInServiceArea stops excluding
        // those polygons once serviceAreas is restored.
        restrictedPolygons = null;
        if (outOfZonePolygons != null) {
            for (Polygon polygon : outOfZonePolygons) {
                polygon.remove();
            }
            outOfZonePolygons = null;
        }

        if (outlinePolylines != null) {
            for (Polyline polyline : outlinePolylines) {
                polyline.remove();
            }

            outlinePolylines = null;
        }

        // setServiceAreas rebuilds serviceAreas as a new list from allPolygons, so the two compare
        // equal afterwards without being the same list.
        if (allPolygons != null) {
            setServiceAreas(allPolygons);
        }
    }

    /**
     * Commands the map displays the polygons as they were before.
     * Includes out of zone polygons and the border lines.
     */
    void showAreas() {
        areasVisible = true;
        // Mirrors hideAreas: overlays are only restored when visibleArea exists and is hidden, but
        // areasVisible is always set.
        if (visibleArea != null && !visibleArea.isVisible()) {
            visibleArea.setVisible(true);
            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon outerPolygon : outOfZonePolygons) {
                    outerPolygon.setVisible(true);
                }
            }

            if (ListUtils.isEmpty(borderLines))
                return;

            for (Polyline outerPolygon : borderLines) {
                outerPolygon.setVisible(true);
            }
        }
    }

    /**
     * Covers the whole map with a polygon built from {@link #WORLD_BOUNDS_RING} in the proposal
     * color. While dimmed, {@link #applyDimColors} does nothing.
     */
    public void enableDimming() {
        dimmed = true;

        // Only one overlay is created. Repeated calls just keep dimmed set, and clearDimOverlay
        // must run before a new overlay can be added.
        if (googleMap != null && dimOverlay == null) {
            dimOverlay = googleMap.addPolygon(new PolygonOptions()
                    .addAll(WORLD_BOUNDS_RING)
                    .geodesic(true)
                    .strokeWidth(0) // remove the line caused by geodesic
                    .fillColor(proposalFillColor()));
            showDimOverlay();
        }
    }

    private int proposalFillColor() {
        return ContextCompat.getColor(activity, R.color.proposal_map_opacity);
    }

    /**
     * Sorts the service areas by the distance of their bounds' center to the given location.
     */
    private Observable<ServicePolygon> sortPolygonsByDistance(final LatLng to) {
        // Sorting calls boundsOf on every comparison. boundsOf fails on an empty point list, so
        // every service area must hold at least one point.
        return Observable.fromIterable(serviceAreas)
                .sorted((o1, o2) -> {
                    LatLngBounds bound1 = boundsOf(o1.getGoogleTypLatLngList());
                    LatLngBounds bound2 = boundsOf(o2.getGoogleTypLatLngList());
                    // The sort is by the center of each area's bounding box, not by its nearest
                    // edge. A large area whose edge is close can therefore rank behind a small one
                    // farther away.
                    return compareDistanceTo(bound1.getCenter(), bound2.getCenter(), to);
                });
    }

    /**
     * @param location the location to check
     * @return the polygon at the location if it is a manual whitelist selection, null otherwise
     */
    @Nullable
    protected ServicePolygon getManualWhitelistPolygonAt(LatLng location) {
        ServicePolygon selected = getPolygonForLocation(location, true);
        // A polygon found with whitelists included may still be an ordinary one; only a manual
        // whitelist selection is returned.
        return selected == null || !selected.isManualWhitelistSelection()
                ? null : selected;
    }

    /**
     * Draws the restricted polygons on the map, if they are not drawn yet.
     */
    private void drawOutOfZonePolygons() {
        // check if there are service polygons that are restricted and there are no out of zone polygons
        // drawn on the map
        if (restrictedPolygons != null && outOfZonePolygons == null) {
            outOfZonePolygons = new ArrayList<>();
            for (ServicePolygon polygon : restrictedPolygons) {
                // The fill comes from the camera position at the moment of drawing. After that,
                // applyDimColors animates it.
                Polygon outerPolygon = googleMap.addPolygon(new PolygonOptions()
                        .fillColor(currentFillColor())
                        .strokeWidth(AppConfig.LocationConfig.getPolygonBorderWidth2())
                        .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                        .visible(areasVisible)
                        .addAll(polygon.getGoogleTypLatLngList()));
                outOfZonePolygons.add(outerPolygon);
            }
        }
    }

    @Nullable
    public ServicePolygon getPolygonForLocation(LatLng latLng, boolean searchWhitelists) {
        return getPolygonByLocation(latLng, searchWhitelists,
                polygonsById == null ? null : polygonsById.values());
    }

    @Nullable
    public List<ServicePolygon> getPolygons() {
        return hasNoPolygons() ? null : new ArrayList<>(polygonsById.values());
    }

    private Polyline addBorderPolyline(List<LatLng> listOfLatLngs) {
        PolylineOptions options = new PolylineOptions()
                .color(currentBorderColor())
                .width(AppConfig.LocationConfig.getPolygonBorderWidth2())
                .visible(visibleArea.isVisible());

        options.addAll(listOfLatLngs);
        // The first point is added again at the end so the polyline closes into a ring. A polygon
        // closes itself, but a polyline does not.
        options.add(listOfLatLngs.get(0));
        return googleMap.addPolyline(options);
    }

    /**
     * Restricts the service areas to the polygons that are allowed from the polygon at the given
     * location, and keeps its excluded polygons as restricted polygons.
     */
    public void refreshAllowedArea(final LatLng currentLatLong) {
        // Both the permissions and the polygons are needed; without them the current areas stay as
        // they are.
        if (polygonPermissions == null || hasNoPolygons())
            return;

        // When no polygon is allowed at the location, the result is an empty Optional and the
        // areas are left unchanged.
        Optional<ServicePolygon> maybePoly = findAllowedPolygonAt(currentLatLong)
                .onErrorReturnItem(Optional.empty())
                .blockingGet();

        if (maybePoly.isPresent()) {

            // rebuild the visible area
            List<ServicePolygon> allowedPolygons = getAllowedNeighbors(maybePoly.get())
                    .onErrorReturnItem(new ArrayList<>())
                    .blockingGet();

            // Restricted polygons are replaced even when the allowed list turns out to be empty.
            // In that case only the exclusions change and the drawn areas do not.
            restrictedPolygons = getExcludedNeighbors(maybePoly.get())
                    .onErrorReturnItem(new ArrayList<>())
                    .blockingGet();

            // An empty allowed list is ignored so that the map is never left with no service area
            // at all.
            if (!allowedPolygons.isEmpty())
                setServiceAreas(allowedPolygons);
        }
    }

    public ServicePolygon getServicePolygonAt(final LatLng location, final boolean searchWhitelists) {
        return getPolygonByLocation(location, searchWhitelists, serviceAreas);
    }

    /**
     * Animates the fill colors of the visible area and the out of zone polygons and recolors the
     * border lines. Does nothing while dimmed.
     *
     * @param deliveryAllowed determines the current status of the delivery allowed
     * @see #applyFillColor
     */
    public void applyDimColors(boolean deliveryAllowed) {
        // The dim overlay covers everything, so recoloring underneath it is skipped.
        if (dimmed)
            return;

        if (visibleArea != null) {
            applyFillColor(visibleArea, deliveryAllowed);
        }

        if (outOfZonePolygons != null) {
            for (Polygon polygon : outOfZonePolygons) {
                applyFillColor(polygon, deliveryAllowed);
            }
        }

        if (!ListUtils.isEmpty(borderLines)) {
            if (deliveryAllowed) {
                // Only the first line's color is checked, because all border lines are always
                // recolored together.
                if (borderLines.get(0).getColor() != ContextCompat.getColor(activity, R.color.dim_map_border_color)) {
                    for (Polyline polygon : borderLines) {
                        polygon.setColor(ContextCompat.getColor(activity, R.color.dim_map_border_color));
                    }
                }
            } else {
                if (borderLines.get(0).getColor() != ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder)) {
                    for (Polyline polygon : borderLines) {
                        polygon.setColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder));
                    }
                }
            }
        }
    }

    private int compareDistanceTo(LatLng o1, LatLng o2, LatLng to) {
        Double first = SphericalUtil.computeDistanceBetween(o1, to);
        Double second = SphericalUtil.computeDistanceBetween(o2, to);
        // Metres are truncated to an int, so centers less than 1 m apart compare as equal. For
        // example, 1200.7 − 1200.2 gives 0.
        return Double.valueOf(first - second).intValue();
    }

    /**
     * Create a line to shown between polygons
     *
     * @param shownAreas list of current shown areas
     */
    private void createBorderLines(List<List<LatLng>> shownAreas) {
        borderLines = new ArrayList<>();
        for (List<LatLng> listOfLatLngs : shownAreas) {
            borderLines.add(addBorderPolyline(listOfLatLngs));
        }
    }

    private List<LatLng> toGoogleLatLngs(List<LatLng2> list) {
        // Converts the server point type into the map library's LatLng, keeping the order of the
        // points.
        return Observable.fromIterable(list).map(LatLng2::getGoogleStyleLatLng).toList().blockingGet();
    }

    /**
     * @param location is the current location to search
     * @return whether the location is inside a service area and outside the restricted polygons
     */
    public boolean isInServiceArea(LatLng location) {
        // A restricted polygon overrides a service area that overlaps it, so the location counts
        // as outside.
        return !isInRestrictedArea(location)
                && GeoUtils.isInAnyPolygon(serviceAreas, location);
    }

    /**
     * @param location is the current location to search
     * @return whether the location is inside of a restricted polygon
     */
    private boolean isInRestrictedArea(LatLng location) {
        return !ListUtils.isEmpty(restrictedPolygons)
                && GeoUtils.isInAnyPolygon(restrictedPolygons, location);
    }

    /**
     * Looks for a polygon at the location whose permissions don't exclude the other polygons hit
     *
     * @param current the current location for the search
     * @return the first such {@link ServicePolygon}, if any
     */
    private Single<Optional<ServicePolygon>> findAllowedPolygonAt(LatLng current) {

        // Holds the ids of every polygon that contains the location. Overlapping polygons yield
        // several ids.
        List<Integer> polygonsHit = Observable.fromIterable(polygonsById.values())
                .filter(polygon -> PolyUtil.containsLocation(current, polygon.getGoogleTypLatLngList(), false))
                .map(ServicePolygon::getId)
                .toList()
                .blockingGet();

        // keep only the polygons whose excluded origins don't contain any of the polygons hit
        return Observable.fromIterable(polygonsHit)
                .filter(polygonPermissions::containsKey)
                .filter(id -> {
                    List<Integer> excludedPolygons = polygonPermissions.get(id).getExcludedOriginPolygonIds();
                    // A polygon is rejected when any polygon hit at the same spot appears among
                    // its excluded origins.
                    return ListUtils.listDoesNotContainAny(excludedPolygons, polygonsHit);
                })
                .map(polygonsById::get)
                .map(Optional::of)
                .firstOrError();
    }

    /**
     * Get's all polygons that the given polygon (using its id) is configured to terminate at.
     */
    private Single<List<ServicePolygon>> getAllowedNeighbors(ServicePolygon source) {
        return Observable.just(source)
                .flatMapIterable(p -> polygonPermissions.get(p.getId()).getAllowedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    /**
     * Get's all polygons that the given polygon (using its id) is configured to exclude termination at.
     */
    private Single<List<ServicePolygon>> getExcludedNeighbors(ServicePolygon source) {
        return Observable.just(source)
                .flatMapIterable(p -> polygonPermissions.get(p.getId()).getExcludedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    /**
     * @param list          list of polygons
     * @param currentBounds current screen bounds to filter out out of screen areas
     * @return {@link ArrayList} of the polygons' points that intersect the current bounds
     */
    private List<List<LatLng>> getVisibleAreas(Collection<ServicePolygon> list, LatLngBounds currentBounds) {
        List<List<LatLng>> result = new ArrayList<>();
        if (!ListUtils.isEmpty(list)) {
            for (ServicePolygon polygon : list) {
                boolean isVisibleOnCurrentBounds = false;
                LatLngBounds.Builder polyBounds = LatLngBounds.builder();
                for (LatLng latLng : polygon.getGoogleTypLatLngList()) {
                    polyBounds.include(latLng);
                }

                // The test uses bounding boxes, so a polygon whose box touches the screen counts
                // as visible even if its shape does not. Point lists that are already present are
                // not added twice.
                if (boundsIntersect(polyBounds.build(), currentBounds) &&
                        !result.contains(polygon.getGoogleTypLatLngList())) {
                    isVisibleOnCurrentBounds = true;
                }

                if (isVisibleOnCurrentBounds) {
                    result.add(polygon.getGoogleTypLatLngList());
                }

                LOG.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone",
                        polygon.getLabel(), polygon.getId(), isVisibleOnCurrentBounds ? "in" : "not in"));
            }
        }

        return result;
    }


    /**
     * Fill color for the {@link #visibleArea} and the {@link #outOfZonePolygons}.
     *
     * @param polygon         who's color should be changed
     * @param deliveryAllowed determines the current status of the delivery allowed
     */
    private void applyFillColor(Polygon polygon, boolean deliveryAllowed) {

        // The animation always starts from the opposite state's color rather than from the current
        // fill, so a change in the middle of an animation jumps before it animates.
        int fromColor = deliveryAllowed ? outOfZoneColor : dimColor;
        int finalFillColor = deliveryAllowed ? dimColor : outOfZoneColor;

        // No animation runs when the polygon already has the target color.
        if (polygon.getFillColor() != finalFillColor) {
            animateFillColor(fromColor, finalFillColor, polygon);
        }
    }

    /**
     * Color for the {@link #borderLines}
     *
     * @return the border color, depending on whether the camera is inside the service area
     */
    private int currentBorderColor() {
        return isCameraInServiceArea()
                ? ContextCompat.getColor(activity, R.color.dim_map_border_color)
                : ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
    }

    /**
     * Return the bounds for a list of {@link LatLng}
     *
     * @param list of points
     * @return the surrounding bounds
     */
    private LatLngBounds boundsOf(List<LatLng> list) {
        LatLngBounds.Builder polyBounds = LatLngBounds.builder();
        for (LatLng latLng : list) {
            polyBounds.include(latLng);
        }

        return polyBounds.build();
    }

    private void hideDimOverlay() {
        if (dimOverlay != null && dimOverlay.isVisible()) {
            dimOverlay.setVisible(false);
        }
    }

    private void showDimOverlay() {
        if (dimOverlay != null && !dimOverlay.isVisible()) {
            dimOverlay.setVisible(true);
        }
    }

    /**
     * Animates the fill color of the given polygon
     *
     * @param from    color
     * @param to      color
     * @param polygon who's color to be animated
     */
    private void animateFillColor(int from, int to, final Polygon polygon) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(400);
        // ArgbEvaluator blends each channel separately over the 400 ms, alpha included.
        colorAnimation.addUpdateListener(animator -> polygon.setFillColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }

    /**
     * @param currentScreenArea bounds of a polygon
     * @param screenBounds      current screen bounds
     * @return true if the two bounds intersect, otherwise false
     */
    private boolean boundsIntersect(LatLngBounds currentScreenArea, LatLngBounds screenBounds) {
        boolean isIntersect = true;
        try {
            // The check is a plain axis-aligned overlap. Bounds that cross the antimeridian, where
            // southwest longitude is greater than northeast, are not handled as wrapped.
            if (currentScreenArea.northeast.latitude < screenBounds.southwest.latitude
                    || currentScreenArea.southwest.latitude > screenBounds.northeast.latitude
                    || currentScreenArea.northeast.longitude < screenBounds.southwest.longitude
                    || currentScreenArea.southwest.longitude > screenBounds.northeast.longitude) {
                isIntersect = false;
            }
        } catch (IllegalArgumentException e) {
            LOG.error("Error: ", e);
            isIntersect = false;
        }
        return isIntersect;
    }

    private Point getScreenSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * gets the current screen bounds.
     *
     * @return {@link LatLngBounds} object that represent the screen boundaries
     */
    private LatLngBounds getScreenBounds() {
        LatLngBounds currentBounds;
        Point size = getScreenSize();
        // The screen corners are read in pixels from the default display size, so a map view
        // smaller than the screen yields wider bounds.
        Point topRight = new Point(size.x, 0);
        Point bottomLeft = new Point(0, size.y);
        try {
            LatLng northEastBounds = googleMap.getProjection().fromScreenLocation(topRight);
            LatLng southWestBounds = googleMap.getProjection().fromScreenLocation(bottomLeft);
            currentBounds = new LatLngBounds(southWestBounds, northEastBounds);
        } catch (IllegalArgumentException e) {
            ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(e);
            // Falls back to a bounding box of zero size at 0,0, so almost no polygon counts as
            // visible until the next camera change.
            currentBounds = LatLngBounds.builder().include(new LatLng(0.00d, 0.00d)).build();
        }

        return currentBounds;
    }

    public void onCameraChanged(CameraPosition position) {

        postEvent(new ServiceStateEvent(ServiceStateEvent.ServiceEventType.GET_SERVICE_BOUND));

        screenBounds = getScreenBounds();

        // Past zoom 16.5, passing null polygons makes getAreaState report WHOLE_WORLD, but only
        // when serviceAreas is empty. In every branch the holes are still cut from serviceAreas
        // itself.
        if (position.zoom > 16.5f && !ListUtils.isEmpty(serviceAreas)) {
            loadAreas(googleMap, serviceAreas, null, screenBounds);
        } else if (position.zoom > 16.5f && serviceAreas != null) {
            loadAreas(googleMap, null, null, screenBounds);
        } else if (serviceAreas != null) {
            loadAreas(googleMap, serviceAreas, null, screenBounds);
        }
    }

    private MapViewState getAreaState(List<ServicePolygon> polygons, List<LatLng> place) {
        if (ListUtils.isEmpty(polygons) || ListUtils.isEmpty(place)) {
            // No polygons gives WHOLE_WORLD. Polygons without a place give FAR_AREA. Both together
            // give VISIBLE_AREA. Every current caller passes a null place.
            if ((!ListUtils.isEmpty(polygons) && ListUtils.isEmpty(place))) {
                return MapViewState.FAR_AREA;
            }
            return MapViewState.WHOLE_WORLD;
        }
        return MapViewState.VISIBLE_AREA;
    }

    @SuppressLint("CheckResult")
    private void loadAreas(final GoogleMap map, final List<ServicePolygon> polygons, List<LatLng> dropoff, LatLngBounds screenBounds) {
        // The visible areas are computed on a background scheduler, and the map objects are only
        // touched in the subscriber on the main thread. Map objects must be used from the main
        // thread.
        Observable.create((ObservableOnSubscribe<PolylineBundle>) emitter -> {
            final List<List<LatLng>> visibleAreasBounds = getVisibleAreas(serviceAreas, screenBounds);
            PolylineBundle bundle = buildShownArea(visibleAreasBounds, polygons, dropoff);
            emitter.onNext(bundle);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(bundle -> {
            MapViewState currentState = bundle.getRouteInfo();
            // Redraws only when the state differs. buildShownArea sets currentState to UNKNOWN
            // when the areas change or the position is unreliable, which forces the redraw.
            if (this.currentState != currentState) {
                applyAreas(bundle, map);
            }

            updateAreaVisibility();
            drawOutOfZonePolygons();
            // Reliability lasts for a single load: the next camera change compares areas normally
            // again.
            positionUnreliable = false;
        });
    }

    private void updateAreaVisibility() {
        if (areasVisible) {
            showAreas();
        } else {
            hideAreas();
        }
    }

    private void applyAreas(PolylineBundle visibleAreas, GoogleMap map) {
        List<List<LatLng>> destinationPolygons = visibleAreas.getPolylines();

        // A reference to the old borders is kept so that they are removed only after the new ones
        // are drawn. This avoids a frame with no borders.
        List<Polyline> polylines = borderLines;

        if (visibleArea == null) {
            visibleArea = map.addPolygon(new PolygonOptions().addAll(WORLD_BOUNDS_RING)
                    .geodesic(true).strokeWidth(0).fillColor(currentFillColor())); // remove the line caused by geodesic
        } else {
            visibleArea.setFillColor(currentFillColor());
        }

        // set the new destinationPolygons
        if (!visibleArea.getHoles().equals(destinationPolygons)) {
            LOG.debug("setHoles");
            visibleArea.setHoles(destinationPolygons);
        }

        // When there are no holes, borderLines keeps the old list while those same lines are
        // removed below.
        if (!ListUtils.isEmpty(destinationPolygons)) {
            createBorderLines(destinationPolygons);
        }

        removePolylines(polylines);
        updateShownArea(visibleAreas);
    }

    private void updateShownArea(PolylineBundle visibleAreas) {

        if (visibleAreas.getPolylines() != null) {
            visibleAreas.getPolylines().size();
            lastShownAreas = visibleAreas.getPolylines();
        } else
            lastShownAreas = null;

        // Recording the drawn state here is what lets loadAreas skip the next redraw when nothing
        // changed.
        currentState = visibleAreas.getRouteInfo();
    }

    private void removePolylines(List<Polyline> polylines) {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
    }

    /**
     * @return the visibleAreas for {@link ServiceAreaController}
     */
    private PolylineBundle buildShownArea(List<List<LatLng>> visibleAreasBounds, List<ServicePolygon> polygons, List<LatLng> zone) {
        if (visibleAreasBounds != null) {
            // This runs on the background thread and writes currentState, which the main thread
            // also reads.
            if (!ListUtils.safeEquals(lastShownAreas, visibleAreasBounds) || positionUnreliable) {
                currentState = MapViewState.UNKNOWN;
                LOG.debug("getShownAreaBounds: visibleAreasBounds has changed or camera position unreliable");
            }
        } else
            lastShownAreas = null;

        return new PolylineBundle(visibleAreasBounds, getAreaState(polygons, zone));
    }

    /**
     * Sets the polygon permissions, the merged service areas and the map of all polygons by id
     */
    @SuppressLint("UseSparseArrays")
    public void setPolygonData(ServiceAreaData serviceAreaData) {
        DestinationRestrictions destinationRestrictions = serviceAreaData.getPolygonGlobalSettings();
        if (destinationRestrictions != null) {
            polygonPermissions = destinationRestrictions.getPolygonPermissionsMap();
            this.destinationBlockedMessage = destinationRestrictions.getDestinationBlockedErrorMessage();
        }
        List<ServicePolygon> newPolygonList = serviceAreaData.getMergedPolygons();

        //create separate main polygons to hold langlong in google maps format
        serviceAreas = new ArrayList<ServicePolygon>();
        for (ServicePolygon servicePolygon : newPolygonList) {
            if (servicePolygon == null) continue;
            servicePolygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(servicePolygon.getLatLngList())));
            serviceAreas.add(servicePolygon);
        }
        allPolygons = serviceAreas;

        //create all polygon array and map it to their ID
        polygonsById = new HashMap<>();
        Observable.fromIterable(serviceAreaData.getPolygonList())
                .map(poly -> {
                    poly.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(poly.getLatLngList())));
                    return poly;
                })
                .blockingForEach(polygon -> {
                    // A duplicate id silently replaces the earlier polygon, so the last one in the
                    // list is kept.
                    ServicePolygon prev = polygonsById.put(polygon.getId(), polygon);
                });

        PaymentMethodFilter.getInstance().mapMethods(polygonsById);
        // Passes the raw list, which still holds any null entries. setServiceAreas skips them, but
        // loadAreas gets the list as it is.
        setServiceAreas(newPolygonList);
    }


    /**
     * Sets the given polygons as the current service areas and draws them
     */
    public void setServiceAreas(@NonNull List<ServicePolygon> polygons) {
        serviceAreas = new ArrayList<ServicePolygon>();
        // Screen bounds are computed only when no camera change has yet supplied them.
        if (screenBounds == null) {
            screenBounds = getScreenBounds();
        }

        //create separate main polygons to hold langlong in google maps format
        for (ServicePolygon polygon : polygons) {
            if (polygon == null) continue;
            polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
            serviceAreas.add(polygon);
        }
        loadAreas(googleMap, polygons, null, screenBounds);
        postEvent(new ServiceStateEvent(ServiceStateEvent.ServiceEventType.SERVICE_AREA_LOADED));
    }

    public CameraUpdate getCameraUpdateForMarker(Marker marker, boolean markerDirectionChanged, @Nullable CameraPosition currentPosition, double distance) {
        CameraPosition position = getGoogleMap().getCameraPosition();

        // A distance above 300 km switches to a fixed city-level zoom of 13.35. Otherwise the
        // current zoom is kept.
        float zoomTarget = distance > 300000.0 ? 13.35f : position.zoom;

        LOG.debug("zoomTarget: " + zoomTarget + " polygonSize: " + distance);

        // With no marker or no service area the camera just scrolls by a fixed offset.
        if (marker == null || hasNoServiceArea()) {
            return scrollOffsetUpdate();
        }

        LatLngBounds visibleBounds = null;
        LatLng latLng = marker.getPosition();
        LatLng cameraTarget = null;

        if (isInServiceArea(latLng)) {
            if (markerDirectionChanged && currentPosition != null) {
                return newCameraUpdate(zoomTarget, currentPosition.target, null);
            } else if (distance < 300000.0) {
                return newCameraUpdate(zoomTarget, marker.getPosition(), null);
            } else {
                ServicePolygon markerPolygon = getPolygonForLocation(latLng, true);
                cameraTarget = findOffsetPointInPolygon(latLng, markerPolygon);
            }
        } else {
            // outside of the service area: move towards the nearest service area
            ServicePolygon nearest = sortPolygonsByDistance(latLng).blockingFirst();
            List<LatLng> nearestPolygon = nearest.getGoogleTypLatLngList();
            LatLng nearestPolygonCenter = boundsOf(nearestPolygon).getCenter();
            cameraTarget = GeoUtils.getPointTowards(latLng, nearestPolygonCenter);
            // If the step toward the center still lands outside, the search moves out in rings
            // from the polygon center instead.
            if (!isInServiceArea(cameraTarget))
                cameraTarget = findNearestValidLocation(nearestPolygonCenter);

            if (AppConfig.LocationConfig.isPolygonBlockerBoundsZoom2()) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ServicePolygon polygon : serviceAreas) {
                    // Only the first point of each area goes into the bounds. Large areas can
                    // therefore reach past the framed region.
                    builder.include(polygon.getGoogleTypLatLngList().get(0));
                }

                visibleBounds = builder.build();
            }
        }

        if (cameraTarget != null) {
            return newCameraUpdate(zoomTarget, cameraTarget, visibleBounds);
        }

        return scrollOffsetUpdate();
    }

    private CameraUpdate scrollOffsetUpdate() {
        // Scroll amounts are in screen pixels: left 150 and down 150.
        return CameraUpdateFactory.scrollBy(-150, 150);
    }

    private CameraUpdate newCameraUpdate(float targetZoom, LatLng latLng, LatLngBounds visibleBounds) {
        if (visibleBounds != null) {
            // 100 is the padding in pixels. This form needs the map to have been laid out already.
            return CameraUpdateFactory.newLatLngBounds(visibleBounds, 100);
        } else {
            return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(targetZoom)
                    .build());
        }
    }

    /**
     * Looks for a point 600 meters away from the given position that lies inside the polygon.
     *
     * @param position the position to start from
     * @param polygon  the polygon that should contain the point
     * @return the first point found inside the polygon, or null
     */
    @Nullable
    private LatLng findOffsetPointInPolygon(LatLng position, ServicePolygon polygon) {
        // Tries the bearings 240, 300, 0, 60, 120 and 180 degrees, which is six directions 60
        // degrees apart. Values over 360 wrap; for example, 420 becomes 60.
        for (int i = 240; i < 600; i = i + 60) {
            LatLng offsetPoint = SphericalUtil.computeOffset(position, 600, i > 360 ? i - 360 : i);

            if (polygon != null && PolyUtil.containsLocation(offsetPoint, polygon.getGoogleTypLatLngList(), false)) {
                return offsetPoint;
            }
        }

        return null;
    }


    /**
     * Finds a location inside the service area around the given location, searching in growing
     * distances.
     *
     * @param from the location to search around
     * @return a point inside the service area, or null
     * @see #findOffsetPointInPolygon
     */
    @Nullable
    private LatLng findNearestValidLocation(LatLng from) {
        LatLng to = new LatLng(from.latitude, from.longitude);
        int div = 200;

        search:
        while (!isInServiceArea(to) && div < 20000) {
            List<LatLng> neighbors = GeoUtils.getSurroundingPoints(to, (double) div);

            for (LatLng location : neighbors) {
                to = location;
                if (isInServiceArea(to))
                    break search;
            }

            // The compound assignment truncates back to int, for example 675 × 1.5 = 1012.5
            // becomes 1012.
            div *= 1.5;     // add 50% to fetches
            // Every round restarts from the original point, so the rings are centered on it and do
            // not drift.
            to = new LatLng(from.latitude, from.longitude);
        }

        return !isInServiceArea(to) ? null : to;
    }

    private ExecutorService getExecutor() {
        // A new executor is created whenever the old one is missing or shut down.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    @Nullable
    public CameraPosition getCityCameraPosition(Context context) {

        CityRepository repository = new CityRepository(context);
        City city = repository.getCity();

        // A city is used only when a real id is set. Both the empty id and -1 count as unset.
        if (!CityRepository.EMPTY_CITY_ID.equals(city.getCityId()) && city.getCityId().longValue() != -1L) {
            ServicePolygon polygon = getPolygonForLocation(getMapCenter(), true);
            // The city camera is returned only when the map center lies in a polygon that belongs
            // to the same city.
            if (polygon != null && city.getCityId().longValue() == polygon.getCityId()) {
                return new CameraPosition.Builder()
                        .target(city.getCityCenter().getGoogleStyleLatLng())
                        .zoom(13.35f)
                        .build();
            }
        }

        return null;
    }

    /**
     * Whether the service polygons still have to be fetched.
     */
    public boolean hasRouteTasks() {
        return hasNoPolygons();
    }

    public boolean isPolygonDataLoaded() {
        return !hasNoPolygons();
    }

    /**
     * The label of the service area at the map centre, if any.
     */
    @Nullable
    public String getServiceAreaName() {
        LatLng center = getMapCenter();
        ServicePolygon polygon = center != null ? getServicePolygonAt(center, false) : null;
        return polygon != null ? polygon.getLabel() : null;
    }

    /**
     * The polygon at the location unless it is a restricted one; whitelists count for a drop-off.
     */
    @Nullable
    public ServicePolygon getAllowedPolygonAt(LatLng location, boolean isDropoff) {
        ServicePolygon polygon = getPolygonForLocation(location, isDropoff);
        return polygon != null && restrictedPolygons != null && restrictedPolygons.contains(polygon) ? null : polygon;
    }

    public void setMapViewState(MapViewState state) {
        setCurrentState(state);
    }

    public void setRoutesVisible(boolean visible) {
        if (visible) {
            showAreas();
        } else {
            hideAreas();
        }
    }

    public void focusOn(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }
}
