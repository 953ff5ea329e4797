/*
 * Adds an API version string and an optional ride id to the city-scoped fields, which it hands to
 * CityRequest2 with the credentials and client details. Jackson builds it through the annotated
 * constructor from the JSON keys api_version and ride_id and writes the same keys back through the
 * getters.
 */
package via.rider.frontend.request.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;

public class ApiVersionRequest extends CityRequest2
{
    private String mApiVersion;
    /**
     * The field and its getter both mark ride_id NON_NULL, so a null ride id is left out of the
     * JSON. The version has no such rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    private Long mRideId;

    @JsonCreator
    public ApiVersionRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                             @JsonProperty("client_details") ClientDetails clientDetails,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("api_version") String apiVersion,
                             @JsonProperty("ride_id") Long rideId)
    {
        super(whosAsking, cityId, clientDetails);
        mApiVersion = apiVersion;
        mRideId = rideId;
    }

    @JsonProperty("api_version")
    public String getApiVersion()
    {
        return mApiVersion;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    public Long getRideId()
    {
        return mRideId;
    }
}
