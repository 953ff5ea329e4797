/*
 * Adds one auto-renew flag, read from and written to auto_renew, to the credentials, city id and
 * client details handed to CityRequest2; the flag is boxed, so null passes through unchanged.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class AutoRenewRequest extends CityRequest2 {

    private Boolean autoRenew;
    
    /**
     * City id comes last here but is passed second to CityRequest2; Jackson binds by the annotated
     * keys, so only direct callers depend on this order.
     */
    @JsonCreator
    public AutoRenewRequest(@JsonProperty("whos_asking") Credentials2 creds,
                            @JsonProperty("client_details") ClientDetails clientDetails,
                            @JsonProperty("auto_renew") Boolean autoRenew,
                            @JsonProperty("city_id") Long cityId) {
        super(creds, cityId, clientDetails);
        this.autoRenew = autoRenew;
    }

    @JsonProperty("auto_renew")
    public Boolean isAutoRenew() {
        return autoRenew;
    }
}
