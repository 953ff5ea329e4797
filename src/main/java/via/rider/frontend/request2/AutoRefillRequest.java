/*
 * Carries a rider's auto-refill choice and optional payment nonce details on top of the
 * credentials, city id and client details passed to CityRequest2. Jackson builds it from
 * whos_asking, city_id, do_auto_refill, client_details and nonce_details through the constructor,
 * and writes the two extra values back out under the same keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentNonce;

public class AutoRefillRequest extends CityRequest2 {
    private final PaymentNonce nonce;
    private Boolean doAutoRefill;

    @JsonCreator
    public AutoRefillRequest(@JsonProperty("whos_asking") Credentials2 creds,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("do_auto_refill") Boolean doAutoRefill,
                             @JsonProperty("client_details") ClientDetails clientDetails,
                             @JsonProperty("nonce_details") PaymentNonce nonce) {
        super(creds, cityId, clientDetails);
        this.doAutoRefill = doAutoRefill;
        this.nonce = nonce;
    }

    @JsonProperty("nonce_details")
    public PaymentNonce getNonce() {
        return nonce;
    }

    @JsonProperty("do_auto_refill")
    public Boolean isDoAutoRefill() {
        return doAutoRefill;
    }
}
