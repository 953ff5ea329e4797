package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.RoutePoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.LocationWithZoom;

public class RouteProjectionTask {
    private static final ViaLogger logger = ViaLogger.getLogger(RouteProjectionTask.class);

    private List<RoutePoint> routeStops;
    private List<RoutePoint> stops;

    private boolean shouldSnap = false;
    private LocationWithZoom snappedLocation;
    private final LocationWithZoom location;
    private boolean trustBearing;

    /**
     * routeStops must be non-null, since stops is only assigned from it. trustBearing skips the
     * heading check when deciding to snap.
     */
    public RouteProjectionTask(LocationWithZoom currentLocation, boolean trustBearing, List<RoutePoint> routeStops) {
        this.routeStops = routeStops;
        this.location = currentLocation;
        this.trustBearing = trustBearing; //indicate if we want to assume current heading reflects the direction of the device
    }

    /**
     * @param location the current location of the user's phone
     * @return the snapped location that is closest to the
     * devices current location, or null. Will also set {@link #stops} as a side effect
     */
    private LocationWithZoom findSnapTarget(LocationWithZoom location) {
        // Reads the projection as follows. Element 0 must equal a route stop exactly; the
        // remaining route starts there. The heading from element 0 to 1 is stored as the result's
        // bearing, and element 2 is the snapped point.
        if (routeStops == null) {
            return null;
        }

        if (routeStops.size() > 1) {
            LatLng[] latLngs = GeoUtils.projectOnRoute(location, routeStops);
            for (int i = 0; i < routeStops.size(); i++) {
                LatLng routestop = routeStops.get(i).getGoogleLatLng();
                if (latLngs[0].latitude == routestop.latitude && latLngs[0].longitude == routestop.longitude) {
                    // subList is a view, so later edits to stops write through to routeStops.
                    stops = routeStops.subList(i, routeStops.size());
                    LocationWithZoom result = null;
                    if (latLngs[2] != null) {
                        result = new LocationWithZoom(latLngs[2]);
                        final float crossAngel = GeoUtils.computeHeading(latLngs[0], latLngs[1]);
                        // The heading goes into the zoom-level field, shifted into 0–360; for
                        // example, -90 becomes 270.
                        result.setZoomLevel(crossAngel < 0 ? crossAngel + 360 : crossAngel);
                    }
                    return result;
                }
            }
            return null;
        } else {
            // Dropoff only, snapping won't affect anything
            stops = routeStops;
            return null;
        }
    }


    /**
     * Decides snapping first, then edits stops in place. Returns a single result, or an error when
     * no stops remain.
     */
    public Observable<SnapResult> snapStops() {

        //find the closest point to the current location
        LocationWithZoom snapTarget = findSnapTarget(location);
        // should snap if there is a new target within the snapping radius

        if (snapTarget != null) {

            shouldSnap = shouldSnapToRoad(snapTarget);
            snappedLocation = snapTarget;
        } else {
            // should snap if there is a previous snap target and the current position is within the radius
            if (snappedLocation != null) {
                // A previous snap is kept while the device stays within distance and bearing of
                // it; otherwise it is dropped.
                shouldSnap = shouldSnapToRoad(snappedLocation);
                if (!shouldSnap) {
                    snappedLocation = null;
                }
                logger.debug("mShouldSnapToRoad = " + (shouldSnap ? "Snapped!" : "not..."));
            } else {
                shouldSnap = false;
            }
        }

        if (stops.size() == 1) {
            //if there is only one point left, copy that point out so that we can update it
            stops = new ArrayList<>(stops);
        }

        // if a location was snapped
        if (snappedLocation != null) {
            //then replace its location with the snapLocation
            stops.set(0, new RoutePoint(new LatLng2(snappedLocation.toLatLng()), stops.get(0).getStopPointId()));
        } else if (stops.size() == 1) {
            //if not snapped and there is only one point left, replace its location for real-time updating
            stops.set(0, new RoutePoint(new LatLng2(location.toLatLng()), stops.get(0).getStopPointId()));
        }

        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                if (stops != null && stops.size() > 0){
                    emitter.onNext(new SnapResult(snappedLocation, stops));
                }else{
                    emitter.onError(new Throwable());
                }
            }
        });
    }

    private boolean isWithinSnapDistance(LocationWithZoom snapTarget, LocationWithZoom location) {
        if (snapTarget == null) {
            return false;
        }
        final double SNAP_DISTANCE = 30;
        // Snaps only when the distance is strictly below 30.
        return GeoUtils.computeDistance(new LatLng(location.toLatLng().latitude, location.toLatLng().longitude), snapTarget.toLatLng()) < SNAP_DISTANCE;
    }

    private boolean shouldSnapToRoad(LocationWithZoom snapTarget) {
        final boolean withinSnapDistance = isWithinSnapDistance(snapTarget, location);
        // With trustBearing, the distance alone decides.
        final boolean isBearingClose = trustBearing || isBearingClose(snapTarget, location);
        return withinSnapDistance && isBearingClose;
    }

    private boolean isBearingClose(LocationWithZoom snapLocation, LocationWithZoom location) {
        final double MAX_BEARING_DISTANCE = 75;
        // The zoom-level fields hold bearings in degrees here. The difference is folded onto the
        // shorter arc: 350 against 10 gives 340, folded to 20, which is within 75.
        double bearingDistance = Math.abs(snapLocation.getZoomLevel() - location.getZoomLevel());
        bearingDistance = bearingDistance > 180 ? 360 - bearingDistance : bearingDistance;
        return bearingDistance <= MAX_BEARING_DISTANCE;
    }

    public static class SnapResult {
        private List<RoutePoint> stops;

        SnapResult(LocationWithZoom locationWithZoom, List<RoutePoint> stops) {

            this.stops = stops;
        }

        public List<RoutePoint> getStops() {
            return stops;
        }
    }
}
