package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.geo.LatLng;

/**
 * The rider's own location.
 */
public class RiderLatLng extends LatLng {
    /**
     * Takes boxed Doubles, so a missing coordinate can stay null.
     */
    public RiderLatLng(Double lat, Double lng) {
        super(lat, lng);
    }
}
