/*
 * Reports a ride status code for a rider in a city, along with an API version string. The
 * annotated constructor parameters give Jackson the JSON keys, and each getter writes its value
 * back under the same key. Credentials, city and client details stay in CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideStatusRequest extends CityRequest2 {

    private String apiVersion;
    private Long riderId;
    /**
     * Primitive int, so an absent ride_status reads as 0 under Jackson's defaults; a missing
     * rider_id or api_version stays null.
     */
    private int rideStatus;

    public RideStatusRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                             @JsonProperty("client_details") ClientDetails clientDetails,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("api_version") String apiVersion,
                             @JsonProperty("rider_id") Long riderId,
                             @JsonProperty("ride_status") int rideStatus) {
        super(whosAsking, cityId, clientDetails);
        this.apiVersion = apiVersion;
        this.riderId = riderId;
        this.rideStatus = rideStatus;
    }

    @JsonProperty("api_version")
    public String getApiVersion() {
        return apiVersion;
    }

    @JsonProperty("ride_status")
    public int getRideStatus() {
        return rideStatus;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

}
