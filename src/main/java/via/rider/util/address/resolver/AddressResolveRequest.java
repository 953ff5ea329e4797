/*
 * Pairs a location with the stop it is being resolved for, so a result arriving later can be
 * matched to its stop.
 */
package via.rider.util.address.resolver;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.StopType;

/**
 * The location to resolve and the stop it is for.
 */
public class AddressResolveRequest {
    private final StopType requestSource;
    private final LatLng location;

    public AddressResolveRequest(StopType requestSource, LatLng location) {
        this.requestSource = requestSource;
        this.location = location;
    }

    public StopType getRequestSource() {
        return requestSource;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        // Text for logs; AddressResolver.Result embeds it in its own text.
        return "AddressResolveRequest{requestSource=" + requestSource + ", location=" + location + "}";
    }
}
