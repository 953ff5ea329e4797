/*
 * Adds one ride id, written as ride_id, to the credentials, city id and client details kept by
 * CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideIdRequest2 extends CityRequest2 {
    /**
     * Boxed Long, so a null ride id is stored and returned as given, unlike RideRequest's
     * primitive id.
     */
    private final Long rideId;

    public RideIdRequest2(@JsonProperty("whos_asking") Credentials2 creds,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("ride_id") Long rideId,
                          @JsonProperty("client_details") ClientDetails clientDetails) {
        super(creds, cityId, clientDetails);
        this.rideId = rideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
