/*
 * Holds a place search query as strings (key, address, radius, location) plus a session token.
 * Unlike the city requests around it, it extends BaseRequest2 directly and has no credentials,
 * city id or client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PlacesSearchRequest extends BaseRequest2 {

    private String mKey;
    private String mAddress;
    private String mRadius;
    private String mLocation;
    private String mSessionToken;

    @JsonCreator
    public PlacesSearchRequest(@JsonProperty("key") String key,
                        @JsonProperty("address") String address,
                        @JsonProperty("radius") String radius,
                        @JsonProperty("location") String location,
                               String sessionToken)
    {
        // The single base constructor argument is always null here, so all the search data lives
        // in the fields assigned below.
        super(null);
        mKey = key;
        mAddress = address;
        mRadius = radius;
        mLocation = location;
        mSessionToken = sessionToken;
    }

    @JsonProperty("address")
    public String getAddress() {
        return mAddress;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    /**
     * Location, radius and session token are returned exactly as passed to the constructor, with
     * no parsing or validation of the strings.
     */
    public String getLocation() {
        return mLocation;
    }

    public String getRadius() {
        return mRadius;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
