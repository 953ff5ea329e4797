/*
 * Holds an origin, a destination and an API key and turns each point into a "lat,lng" string; it
 * passes null client details up, and its getters carry no @JsonProperty, so Jackson names them
 * apiKey, origin and destination.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.android.gms.maps.model.LatLng;

/**
 *
 * Directions client request for rider server
 */
public class DirectionsRequest extends BaseRequest2 {
    private final LatLng mOrigin;
    private final LatLng mDestination;
    private final String mApiKey;

    @JsonCreator
    public DirectionsRequest(LatLng origin, LatLng destination, String apiKey) {
        super(null);
        mOrigin = origin;
        mDestination = destination;
        mApiKey = apiKey;
    }

    /**
     * Any comma in the String.valueOf output becomes a period, e.g. 40.7128 gives "40.7128".
     */
    private static String formatCoordinate(double coord) {
        // Replaces any comma decimal separator with a period
        return String.valueOf(coord).replaceAll(",", ".");
    }

    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Latitude first, then longitude: lat 40.7128 and lng -74.006 give "40.7128,-74.006". A null
     * destination throws NullPointerException here.
     */
    public String getDestination() {
        return formatCoordinate(mDestination.latitude) + "," + formatCoordinate(mDestination.longitude);
    }

    public String getOrigin() {
        return formatCoordinate(mOrigin.latitude) + "," + formatCoordinate(mOrigin.longitude);
    }
}
