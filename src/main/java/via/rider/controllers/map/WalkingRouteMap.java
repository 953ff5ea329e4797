/*
 * Draws dotted walking paths on the map, one for reaching the pickup and one for walking on from
 * the drop-off. A WalkingPathDrawer decodes the route's step polylines, measures their length, and
 * draws only when its RoutePolicy accepts the ride status, the distance and its enabled flag. It
 * reports each stage through a RouteCallback; the pickup and drop-off callbacks built in
 * setCallbacks store the resulting route and polyline in this class and drive the visibility
 * callback. setCallbacks must run before any draw call and before clearDropoffRoute, which use
 * those listeners and routeEvents. WalkingLocationListener separately filters location fixes down
 * to significant moves.
 */
package via.rider.controllers.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.bus.HeartBeatManager;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.model.route.DirectionsStep;
import via.rider.frontend.response.RoutesResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.callbacks.RouteCallback;
import via.rider.callbacks.VisibilityCallback;
import via.rider.model.RouteEndpoints;

/**
 * Class handles drawing the walking routes of the pickup and the dropoff on the map.
 **/
public class WalkingRouteMap extends BaseMapController {

    /**
     * Polylines now on the map for each leg; null while that leg shows no path.
     */
    private Polyline pickupPolyline;
    private Polyline dropoffPolyline;

    private RouteEndpoints pickupRoute;
    /**
     * Endpoints of the drawn drop-off path, read by isDifferentFromDropoff; null when none is
     * drawn.
     */
    private RouteEndpoints dropoffRoute;

    private RouteCallback pickupListener;
    private RouteCallback dropoffListener;
    private VisibilityCallback routeEvents;

    WalkingRouteMap(Activity activity, GoogleMap map) {
        super(activity, map);
    }

    /**
     * clear the dropoff walking route
     */
    void clearDropoffRoute() {
        if (dropoffPolyline != null) {
            logger.debug("Dropoff Walking Route Cleared");
            dropoffPolyline.remove();
        }

        dropoffPolyline = null;
        dropoffRoute = null;
        // Every drop-off clear, including the one at the start of each drop-off draw, tells the
        // visibility callback to show; only a drop-off path that is actually drawn then sends
        // onHide.
        routeEvents.onShow();
    }

    /**
     * clear the pickup walking route
     */
    void clearPickupRoute() {
        if (pickupPolyline != null) {
            logger.debug("Pickup Walking Route Cleared");
            pickupPolyline.remove();
        }

        // Only the polyline is dropped; pickupRoute keeps the last endpoints that were drawn.
        pickupPolyline = null;
    }

    void setCallbacks(WalkingPathDrawer.WalkingPathCallback walkingPathCallback,
                      VisibilityCallback walkToDestFragment) {
        this.routeEvents = walkToDestFragment;

        // The drawer calls onStart, then onRouteUpdated, so the old pickup path is removed before
        // a new one can be stored; onRouteCleared has no action for pickup.
        pickupListener = new RouteCallback() {
            @Override
            public void onStart() {
                walkingPathCallback.onComplete();
            }

            @Override
            public void onRouteUpdated() {
                clearPickupRoute();
            }

            @Override
            public void onRouteSelected(RouteEndpoints endpoints) {
                pickupRoute = endpoints;
            }

            @Override
            public void onPolylineSelected(Polyline polyline) {
                pickupPolyline = polyline;
            }

            @Override
            public void onRouteCleared() {

            }
        };

        // Same flow for the drop-off leg, except that clearing also nulls dropoffRoute and a drawn
        // path sends onHide.
        dropoffListener = new RouteCallback() {
            @Override
            public void onStart() {
                walkingPathCallback.onComplete();
            }

            @Override
            public void onRouteCleared() {
                routeEvents.onHide();
            }

            @Override
            public void onRouteUpdated() {
                clearDropoffRoute();
            }

            @Override
            public void onRouteSelected(RouteEndpoints endpoints) {
                dropoffRoute = endpoints;
            }

            @Override
            public void onPolylineSelected(Polyline polyline) {
                dropoffPolyline = polyline;
            }
        };
    }

    /**
     * Draw walking path for pickup route.
     **/
    void drawPickupRoute(RouteEndpoints endpoints) {
        // Null endpoints only clear the current pickup path; nothing is drawn.
        if (endpoints == null) {
            clearPickupRoute();
            return;
        }

        // A new drawer per call, bound to the pickup policy, so each draw measures its own length.
        WalkingMapPath walkingMapPath = new WalkingMapPath(this, activity, googleMap,
                new PickupRoutePolicy());
        walkingMapPath.drawWalkingPath(endpoints, pickupListener);
    }

    /**
     * Draw walking path for dropoff route.
     **/
    void drawDropoffRoute(RouteEndpoints endpoints, boolean isBoarded) {
        if (endpoints == null) {
            clearDropoffRoute();
            return;
        }

        // The drop-off policy is enabled only when the rider is boarded, so with isBoarded false
        // the old path is cleared and nothing new is drawn.
        final WalkToDestinationPath drawer = new WalkToDestinationPath(this, activity, googleMap,
                new BoardedRoutePolicy(isBoarded));
        drawer.drawWalkingPath(endpoints, dropoffListener);
    }

    public boolean isDifferentFromDropoff(LatLng pickupLocation) {
        // Until a drop-off path is drawn any pickup counts as different; after that only an exact
        // LatLng match with the drop-off origin counts as the same.
        if (dropoffPolyline == null) {
            // not set yet
            return true;
        }
        if (dropoffRoute == null) {
            // not set yet
            return true;
        }
        return !dropoffRoute.getOrigin().equals(pickupLocation);

    }

    /**
     * Told each location fix while a walking path is followed.
     */
    public interface LocationUpdateListener {
        void onLocationUpdated(Location location);
    }

    /**
     * Redraws a walking path when asked.
     */
    public static final class PathUpdater {

        private PathUpdater() {
        }

        /**
         * Asked to prepare the map before a path is redrawn.
         */
        public interface Callback {
            void onUpdatePath();
        }
    }

    public static abstract class WalkingLocationListener implements LocationListener {
        private static final ViaLogger logger = ViaLogger.getLogger(WalkingLocationListener.class);
        /**
         * Baseline fix; it moves only on a significant move, so many small steps add up against
         * the same baseline.
         */
        private Location lastLocation;

        private boolean isMovedSignificantly(@NonNull Location currentLocation) {
            final double distance = SphericalUtil.computeDistanceBetween(toLatLng
                    (currentLocation), toLatLng(lastLocation));
            logger.debug("Walking map: location updates: distance = " + distance + "; accuracy" +
                    " = " + currentLocation.getAccuracy());
            // The move must exceed the fix's accuracy by at least 50 m: a 70 m move with 15 m
            // accuracy gives 55 and counts, with 25 m accuracy it gives 45 and does not.
            return distance - currentLocation.getAccuracy() >= 50;
        }

        protected LatLng toLatLng(@NonNull Location location) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onLocationChanged(Location location) {
            logger.debug("Walking map: location updates: onLocationChanged(" + location + ")");
            if (location == null) {
                return;
            }

            // The first non-null fix only sets the baseline and never reports a move.
            if (lastLocation == null) {
                lastLocation = location;
                return;
            }

            if (isMovedSignificantly(location)) {
                logger.debug("Walking map: update new location = " + location);
                onSignificantMove(location);
                lastLocation = location;
            }
        }

        public abstract void onSignificantMove(Location location);
    }

    public static abstract class WalkingPathDrawer {

        protected static final ViaLogger logger =
                ViaLogger.getLogger(WalkingPathDrawer.class);

        /**
         * A dot followed by a 16 pixel gap, repeated along the whole walking polyline.
         */
        private final static List<PatternItem> dashPattern = Arrays.asList(
                new Dot(),
                new Gap(16));

        @NonNull
        private final GoogleMap map;
        @NonNull
        protected final Context context;
        @NonNull
        private final RoutePolicy policy;
        /**
         * Meters measured on the last drawWalkingPath call; the impression property classes read
         * it after drawing.
         */
        protected double length;


        WalkingPathDrawer(@NonNull Context context,
                          @NonNull GoogleMap map,
                          @NonNull RoutePolicy policy) {
            this.context = context;
            this.map = map;
            this.policy = policy;
        }

        void drawWalkingPath(@NonNull RouteEndpoints endpoints,
                             @NonNull RouteCallback callback) {
            List<LatLng> decodedRoutePoints = decodeRoutePoints(endpoints.getMapState());
            length = SphericalUtil.computeLength(decodedRoutePoints);
            logger.debug("Walking path: length = " + length);

            // Both callbacks fire before the policy check, so the old path is removed even when
            // the new one is then rejected.
            callback.onStart();
            callback.onRouteUpdated();

            // Rejected or empty paths stop here, so onRouteSelected, onPolylineSelected,
            // onRouteCleared and the impression never happen for them.
            if (!isWithinPolicyRange(length) ||
                    decodedRoutePoints.isEmpty()) {
                logger.debug("Clear walking path polyline");
                return;
            }
            // Route, then polyline, then onRouteCleared, then the subclass impression: listeners
            // have stored both before the visibility change and the analytics event.
            callback.onRouteSelected(endpoints);
            callback.onPolylineSelected(createDottedPolyline(context, map,
                    decodedRoutePoints));
            callback.onRouteCleared();
            onPathDrawn(endpoints, decodedRoutePoints);
        }

        public abstract void onPathDrawn(RouteEndpoints endpoints,
                                List<LatLng> decodedRoutePoints);

        private boolean isWithinPolicyRange(double distance) {
            // All three must hold: the policy is enabled, the length is in its range, and the
            // current heartbeat ride status equals the policy's status.
            return policy.isRouteEnabled() &&
                    policy.isDistanceValid(distance) &&
                    HeartBeatManager.getInstance().getCurrentRideStatus() == policy.getRideStatus();
        }

        private static List<LatLng> decodeRoutePoints(@NonNull RoutesResponse endpoints) {
            List<LatLng> decodedRoutePoints = new ArrayList<>();
            // Only the first leg of the first route is used; if any level is missing or empty the
            // result is an empty list, which drawWalkingPath then rejects.
            if (ListUtils.isEmpty(endpoints.getRoutes()) ||
                    endpoints.getRoutes().get(0) == null ||
                    ListUtils.isEmpty(endpoints.getRoutes().get(0).getLegs()) ||
                    endpoints.getRoutes().get(0).getLegs().get(0) == null ||
                    ListUtils.isEmpty(endpoints.getRoutes().get(0).getLegs().get(0).getSteps())) {
                return decodedRoutePoints;
            }
            for (DirectionsStep dcSteps :
                    endpoints.getRoutes().get(0).getLegs().get(0).getSteps()) {
                // Steps without an encoded polyline are skipped, and the others are decoded and
                // appended in step order into one point list.
                if (dcSteps == null || dcSteps.getEncodedPolyline() == null ||
                        TextUtils.isEmpty(dcSteps.getEncodedPolyline().getPoints())) {
                    continue;
                }
                decodedRoutePoints.addAll(PolyUtil.decode(dcSteps.getEncodedPolyline().getPoints()));
            }
            return decodedRoutePoints;
        }

        private static Polyline createDottedPolyline(Context context, GoogleMap map,
                                                     List<LatLng> decodedRoutePoints) {
            Polyline path;
            path = map.addPolyline(new PolylineOptions()
                    .pattern(dashPattern)
                    .addAll(decodedRoutePoints)
                    .visible(true)
                    .color(ContextCompat.getColor(context,
                            R.color.proposal_main_text_color))
                    .width(context.getResources().getDimension(R.dimen.dotted_polyline_width)));
            return path;
        }

        public interface WalkingPathCallback {
            void onComplete();
        }
    }

    /**
     * Decides when a walking path may be drawn: the ride status it belongs to, the accepted length
     * in meters, and an on/off switch.
     */
    public interface RoutePolicy {
        RideStatus getRideStatus();

        boolean isDistanceValid(double distance);

        boolean  isRouteEnabled();
    }


    public final static class PickupRoutePolicy implements RoutePolicy {

        @Override
        public RideStatus getRideStatus() {
            return RideStatus.ACCEPTED;
        }

        @Override
        public boolean isDistanceValid(double distance) {
            // Inclusive range of 10 to 1000 m: a 5 m walk is rejected, 10 m and 1000 m are drawn,
            // 1001 m is rejected.
            return distance <= 1000 && distance >= 10;
        }

        @Override
        public boolean isRouteEnabled() {
            return true;
        }
    }

    public final static class BoardedRoutePolicy implements RoutePolicy{

        /**
         * Fixed at construction; drawDropoffRoute passes whether the rider is boarded.
         */
        private final boolean enabled;

        public BoardedRoutePolicy(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public RideStatus getRideStatus() {
            return RideStatus.BOARDED;
        }

        @Override
        public boolean isRouteEnabled() {
            return enabled;
        }

        @Override
        public boolean isDistanceValid(double distance) {
            // Strictly longer than 30 m, so a walk of exactly 30 m is not drawn.
            return distance > 30;
        }
    }
}
