/*
 * Names one ride by id together with the common city request fields, and omits "ride_id" from the
 * output when the id is null.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideIdRequest extends CityRequest2 {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    private Long mRideId;

    /**
     * The ride id is the first argument here, ahead of the shared credentials, city id and client
     * details.
     */
    public RideIdRequest(Long rideId, Credentials2 credentials, Long cityId, ClientDetails clientDetails) {
        super(credentials, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
