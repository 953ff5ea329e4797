/*
 * Adds one ride id, written as ride_id, to the credentials, city id and client details kept by
 * CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideRequest extends CityRequest2 {
    /**
     * Primitive long, so the id can never be null; when Jackson builds this from JSON lacking
     * ride_id it receives 0 by default.
     */
    private long mRideId;

    @JsonCreator
    public RideRequest(@JsonProperty("whos_asking") Credentials2 creds,
                       @JsonProperty("client_details") ClientDetails clientDetails,
                       @JsonProperty("ride_id") long rideId,
                       @JsonProperty("city_id") Long cityId) {
        super(creds, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId() {
        return mRideId;
    }
}
