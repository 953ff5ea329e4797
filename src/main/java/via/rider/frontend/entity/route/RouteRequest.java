package via.rider.frontend.entity.route;

import com.google.android.gms.maps.model.LatLng;

/**
 * The two ends of a walking route asked for from the directions service.
 */
public class RouteRequest {
    /**
     * Both ends are fixed once built. Either may be null, since the constructor does not check.
     */
    private final LatLng origin;
    private final LatLng destination;

    public RouteRequest(LatLng origin, LatLng destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public LatLng getDestination() {
        return destination;
    }
}
