/*
 * Sends one subscription id as a string, keyed "cpo_id", together with the common city request
 * fields.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class SubscriptionRequest extends CityRequest2{

    private final String mSubscriptionId;

    /**
     * Arguments are stored without checks, so a null subscription id is kept and returned as is by
     * the getter.
     */
    public SubscriptionRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("client_details") ClientDetails clientDetails,
                               @JsonProperty("cpo_id") String subscriptionId)
    {
        super(credentials, cityId, clientDetails);
        mSubscriptionId = subscriptionId;
    }

    @JsonProperty("cpo_id")
    public String getSubscriptionId() {
        return mSubscriptionId;
    }
}
