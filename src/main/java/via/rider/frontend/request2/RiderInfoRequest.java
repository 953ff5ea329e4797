/*
 * Sends rider sign-up information with a city id, client details and a location, directly on
 * BaseRequest2 and without whos_asking credentials. Jackson reads it through the creator
 * constructor and writes it through the getters.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.ride.model.TimestampedLocation;
import via.rider.frontend.geo.LatLng2;

public class RiderInfoRequest extends BaseRequest2 {

    private TimestampedLocation mLocationObject;
    private SignUpRequest mRiderInfo;
    /**
     * Fixed to true and not set by the constructor, so every request written out reports
     * wav_multi_city_support as true.
     */
    private final boolean mSupportWavMulticity = true;
    private Long cityId;

    @JsonCreator
    public RiderInfoRequest(@JsonProperty("rider_info") SignUpRequest riderInfo,
                            @JsonProperty("client_details") ClientDetails clientDetails,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("location") LatLng2 location) {
        super(clientDetails);
        mRiderInfo = riderInfo;
        this.cityId = cityId;
        // The given LatLng2 is wrapped in a TimestampedLocation, and that wrapper is what the
        // getter writes under location.
        mLocationObject = new TimestampedLocation(location);
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("location")
    public TimestampedLocation getLocationObject() {
        return mLocationObject;
    }

    @JsonProperty("rider_info")
    public SignUpRequest getRiderInfo() {
        return mRiderInfo;
    }

    @JsonProperty("wav_multi_city_support")
    public boolean isSupportWavMulticity() {
        return mSupportWavMulticity;
    }
}
