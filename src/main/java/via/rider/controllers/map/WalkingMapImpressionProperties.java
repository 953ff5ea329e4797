/*
 * Analytics property map for the walking-map impression: the drawn path length, the spherical
 * distance in meters between the route's origin and destination, and the stored ride id when there
 * is one. The constructor fills every entry, so the map is complete once it is built.
 */
package via.rider.controllers.map;

import com.google.maps.android.SphericalUtil;

import java.util.HashMap;

import via.rider.infra.utils.Optional;
import via.rider.model.RouteEndpoints;
import via.rider.repository.RideRepository;

class WalkingMapImpressionProperties extends HashMap<String, String> {
    final WalkingMapPath walkingMapPath;
    final RouteEndpoints route;

    WalkingMapImpressionProperties(WalkingMapPath walkingMapPath, RouteEndpoints route) {
        super();
        this.walkingMapPath = walkingMapPath;
        this.route = route;

        put("walking_map_distance_in_meters", String.valueOf(this.walkingMapPath.length));
        put("origin_to_pickup_distance_in_meters", String.valueOf(SphericalUtil.computeDistanceBetween(this.route.getOrigin(), this.route.getDestination())));

        Optional<Long> optional = new RideRepository(walkingMapPath.context).getRideId();
        // With no stored ride id the ride_id key is left out rather than sent empty.
        if(optional == null || !optional.isPresent()) { return; }
        put("ride_id", optional.toString());
    }

}
