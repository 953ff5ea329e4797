package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.LatLng2;

/**
 * A location checked against the service area.
 */
public class ViaLatLng extends LatLng2 {
    /**
     * Primitive doubles, unlike RiderLatLng, so neither coordinate can be null.
     */
    public ViaLatLng(double lat, double lng) {
        super(lat, lng);
    }
}
