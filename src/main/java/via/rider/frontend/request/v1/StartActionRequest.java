/*
 * Extends ApiVersionRequest with a single action id under the key action_id and has the same shape
 * as ConfirmActionRequest. Credentials, client details, city id, version and ride id go up the
 * constructor chain, and only the action id is stored here.
 */
package via.rider.frontend.request.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class StartActionRequest extends ApiVersionRequest
{
    /**
     * Field and getter share the action_id name and NON_NULL rule, so an action-less start request
     * sends no action_id key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    private String mActionId;

    public StartActionRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                              @JsonProperty("client_details") ClientDetails clientDetails,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("api_version") String apiVersion,
                              @JsonProperty("ride_id") Long rideId,
                              @JsonProperty("action_id") String actionId)
    {
        super(whosAsking, clientDetails, cityId, apiVersion, rideId);
        mActionId = actionId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    public String getActionId()
    {
        return mActionId;
    }
}
