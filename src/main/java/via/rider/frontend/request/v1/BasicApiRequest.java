/*
 * Gives ApiVersionRequest a concrete type with no fields of its own. Its annotated constructor
 * passes all five JSON values through unchanged, so its JSON keys are exactly those of
 * ApiVersionRequest.
 */
package via.rider.frontend.request.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class BasicApiRequest extends ApiVersionRequest
{
    @JsonCreator
    public BasicApiRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                           @JsonProperty("client_details") ClientDetails clientDetails,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("api_version") String apiVersion,
                           @JsonProperty("ride_id") Long rideId)
    {
        super(whosAsking, clientDetails, cityId, apiVersion, rideId);
    }
}
