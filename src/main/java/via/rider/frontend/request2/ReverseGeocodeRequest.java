/*
 * Carries a key and a location string under the JSON keys key and latlng; the location is stored
 * as given, not built from coordinates, and client details are passed up as null.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ReverseGeocodeRequest extends BaseRequest2 {

    private String mKey;
    private String mLatLng;

    @JsonCreator
    public ReverseGeocodeRequest(@JsonProperty("key") String key, @JsonProperty("latlng") String latLng) {
        super(null);
        mKey = key;
        mLatLng = latLng;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    @JsonProperty("latlng")
    public String getLatLng() {
        return mLatLng;
    }
}
