/*
 * Carries a key and an address under the JSON keys key and address, both stored as given; it
 * passes null client details up, so its JSON has no client_details key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * Geocode client request for rider server
 */
public class GeocodeRequest extends BaseRequest2 {

    private String mKey;
    private String mAddress;

    @JsonCreator
    public GeocodeRequest(@JsonProperty("key") String key, @JsonProperty("address") String address) {
        super(null);
        mKey = key;
        mAddress = address;
    }

    @JsonProperty("address")
    public String getAddress() {
        return mAddress;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }
}
