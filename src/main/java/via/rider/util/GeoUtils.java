package via.rider.util;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import via.rider.frontend.entity.geo.Coordinates;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.LocationData;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.model.geo.LatLngPoint;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.RoutePoint;
import via.rider.model.LocationWithZoom;

/**
 * Distances, polygon checks and conversions between the app's coordinate types and the maps
 * library's LatLng.
 */
public class GeoUtils {

    /**
     * Share of the way from the start point to the target that getPointTowards moves.
     */
    private static final double POINT_TOWARDS_FRACTION = 0.9;

    /**
     * Distance, in metres, within which snapToPoint moves a location onto the target point.
     */
    private static final double SNAP_DISTANCE_METERS = 30;

    private GeoUtils() {
    }

    @Nullable
    public static LatLng toLatLng(@Nullable Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Nullable
    public static LatLng toLatLng(@Nullable LatLngPoint point) {
        return point == null ? null : new LatLng(point.getLat(), point.getLng());
    }

    @Nullable
    public static LatLng toLatLng(@Nullable PlaceSuggestion place) {
        return place == null ? null : toLatLng(place.getLatlng());
    }

    @Nullable
    public static LatLng toLatLng(@Nullable LocationData locationData) {
        return locationData == null ? null : new LatLng(locationData.getLat(), locationData.getLng());
    }

    @Nullable
    public static LatLng toGoogleLatLng(@Nullable LatLngPoint point) {
        // This behaves the same as toLatLng(LatLngPoint).
        return toLatLng(point);
    }

    /**
     * The device location as the server expects it with heartbeats; null without a location.
     */
    @Nullable
    public static LocationData toGeoPoint(@Nullable Location location) {
        if (location == null) {
            return null;
        }
        // Accuracy is null when the fix has none, so a measured 0 is never implied. The time is
        // the fix's UTC time in milliseconds.
        return new LocationData(location.getLatitude(), location.getLongitude(),
                location.hasAccuracy() ? location.getAccuracy() : null, location.getTime());
    }

    @Nullable
    public static Coordinates toLocationData(@Nullable LatLng latLng) {
        return latLng == null ? null : new Coordinates(latLng.latitude, latLng.longitude);
    }

    @Nullable
    public static LatLng2 toServerLocation(@Nullable LatLng latLng) {
        return LatLng2.fromGoogle(latLng);
    }

    /**
     * "lat,lng" with six decimals, or null without a location.
     */
    @Nullable
    public static String toLocationString(@Nullable LatLng latLng) {
        // Locale.US keeps "." as the decimal separator, so a "," decimal cannot clash with the
        // comma between lat and lng. For example, (32.08, 34.78) gives "32.080000,34.780000".
        return latLng == null ? null : String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude);
    }

    /**
     * Distance in metres, as android.location.Location computes it.
     */
    public static float distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        // This is computed on the WGS84 ellipsoid, while computeDistance uses a sphere, so the two
        // can differ slightly for the same points.
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Great-circle distance in metres.
     */
    public static double computeDistance(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    /**
     * Heading from one point to the other in degrees, in the range [-180, 180).
     */
    public static float computeHeading(LatLng from, LatLng to) {
        return (float) SphericalUtil.computeHeading(from, to);
    }

    /**
     * The point most of the way from the start towards the target.
     */
    public static LatLng getPointTowards(LatLng from, LatLng to) {
        // For two points 1000 m apart, this gives the point 900 m from the start along the great
        // circle.
        return SphericalUtil.interpolate(from, to, POINT_TOWARDS_FRACTION);
    }

    /**
     * Eight points around the center at the given distance in metres, clockwise from north.
     */
    public static List<LatLng> getSurroundingPoints(LatLng center, double distanceMeters) {
        List<LatLng> points = new ArrayList<>();
        // Headings 0, 45, ... 315 give the eight points.
        for (int heading = 0; heading < 360; heading += 45) {
            points.add(SphericalUtil.computeOffset(center, distanceMeters, heading));
        }
        return points;
    }

    /**
     * The target when the location lies within the snap distance of it, otherwise the location.
     */
    public static LatLng snapToPoint(LatLng location, LatLng target) {
        // The check is inclusive: a location exactly 30 m away is snapped.
        return computeDistance(location, target) <= SNAP_DISTANCE_METERS ? target : location;
    }

    /**
     * Largest distance in metres from the center of the polygon's bounds to one of its points;
     * 0 without a polygon or points.
     */
    public static double getPolygonRadius(@Nullable ServicePolygon polygon) {
        if (polygon == null || polygon.getGoogleTypLatLngList() == null || polygon.getGoogleTypLatLngList().isEmpty()) {
            return 0;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : polygon.getGoogleTypLatLngList()) {
            builder.include(point);
        }
        // This is the centre of the bounding box, not the centroid. Taking the farthest point
        // makes a circle of this radius cover every point.
        LatLng center = builder.build().getCenter();
        double radius = 0;
        for (LatLng point : polygon.getGoogleTypLatLngList()) {
            radius = Math.max(radius, computeDistance(center, point));
        }
        return radius;
    }

    /**
     * Distance in metres from a place to the permitted polygon found for it: 0 when there is one
     * (the place lies in it), infinite when there is none.
     */
    public static double getDistanceMeters(@Nullable ServicePolygon permittedPolygon) {
        // Only whether a polygon was found matters here; no distance is measured.
        return permittedPolygon != null ? 0 : Double.POSITIVE_INFINITY;
    }

    public static boolean isInPolygon(@Nullable ServicePolygon polygon, @Nullable LatLng location) {
        // Passing true treats the polygon's edges as great-circle segments.
        return polygon != null && location != null && polygon.getGoogleTypLatLngList() != null
                && PolyUtil.containsLocation(location, polygon.getGoogleTypLatLngList(), true);
    }

    public static boolean isInAnyPolygon(@Nullable Collection<ServicePolygon> polygons, @Nullable LatLng location) {
        if (polygons == null) {
            return false;
        }
        for (ServicePolygon polygon : polygons) {
            // isInPolygon returns false for a null entry or a null location.
            if (isInPolygon(polygon, location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a polygon of one of the given suppliers contains the location.
     */
    public static boolean isLocationServedBy(@Nullable LatLng location, @Nullable Collection<ServicePolygon> polygons,
                                             RideSupplier... rideSuppliers) {
        if (polygons == null || rideSuppliers == null) {
            return false;
        }
        // An empty supplier list matches no polygon, so the result is false.
        List<RideSupplier> suppliers = Arrays.asList(rideSuppliers);
        for (ServicePolygon polygon : polygons) {
            // The supplier test runs first, so the geometry is checked only for matching polygons.
            if (suppliers.contains(polygon.getRideSupplier()) && isInPolygon(polygon, location)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInsideSupplierArea(@Nullable LatLngPoint location, @Nullable Collection<ServicePolygon> polygons,
                                               RideSupplier... rideSuppliers) {
        // A null location converts to null and gives false.
        return isLocationServedBy(toLatLng(location), polygons, rideSuppliers);
    }

    /**
     * Projects the location onto the closest segment of the route. Returns the segment's start,
     * its end and the projected point; the projected point is null when the route has fewer
     * than two points with coordinates.
     */
    public static LatLng[] projectOnRoute(LocationWithZoom location, List<RoutePoint> route) {
        // The slots stay null until a segment is measured, so a route without two usable
        // neighbouring points returns three nulls.
        LatLng[] result = new LatLng[3];
        LatLng point = location.toLatLng();
        // The strict comparison keeps the earliest segment when two are equally close.
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < route.size(); i++) {
            LatLng start = route.get(i).getGoogleLatLng();
            LatLng end = route.get(i + 1).getGoogleLatLng();
            // Only consecutive points are paired, so one point without coordinates drops both
            // segments that touch it.
            if (start == null || end == null) {
                continue;
            }
            LatLng projected = projectOnSegment(point, start, end);
            double distance = computeDistance(point, projected);
            if (distance < best) {
                best = distance;
                result[0] = start;
                result[1] = end;
                result[2] = projected;
            }
        }
        return result;
    }

    // Planar projection on the segment, which is exact enough for the short distances of a route.
    private static LatLng projectOnSegment(LatLng point, LatLng start, LatLng end) {
        double dx = end.longitude - start.longitude;
        double dy = end.latitude - start.latitude;
        double lengthSquared = dx * dx + dy * dy;
        // A zero-length segment would divide by zero, so its only point, the start, is returned.
        if (lengthSquared == 0) {
            return start;
        }
        // t is the position along the segment, 0 at the start and 1 at the end. For example, start
        // (0,0), end (0,2) and point (1,1), as (lat, lng), give t = 2/4 = 0.5 and the point (0,1).
        double t = ((point.longitude - start.longitude) * dx + (point.latitude - start.latitude) * dy) / lengthSquared;
        // Clamping keeps the result on the segment rather than on its extended line.
        t = Math.max(0, Math.min(1, t));
        return new LatLng(start.latitude + t * dy, start.longitude + t * dx);
    }
}
