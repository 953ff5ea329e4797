/*
 * Targets one ride by id within a city, adding ride_id to the credentials, city id and client
 * details that CityRequest2 holds.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideRequest2 extends CityRequest2
{
    /**
     * A primitive long, unlike the Long ride ids in the other requests here, so it can never be
     * null and ride_id is always written.
     */
    private long mRideId;

    @JsonCreator
    public RideRequest2(@JsonProperty("whos_asking") Credentials2 whosAsking,
                        @JsonProperty("ride_id") long rideId,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientDetails clientDetails)
    {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId()
    {
        return mRideId;
    }
}
