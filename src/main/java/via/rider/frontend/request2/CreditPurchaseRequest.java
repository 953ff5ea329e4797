/*
 * Asks to buy a credit purchase option in a city, with an optional auto-renew flag and an optional
 * payment nonce. The creator constructor maps the JSON keys onto fields and passes credentials,
 * city and client details to CityRequest2; the getters write the same keys back out.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentNonce;

public class CreditPurchaseRequest extends CityRequest2 {

    private Integer creditPurchaseOptionId;
    /**
     * NON_NULL drops auto_renew from the output when the caller left it null, so an unset flag is
     * not sent as an explicit null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean autoRenew;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentNonce mNonceDetails;

    @JsonCreator
    public CreditPurchaseRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("purchase_option_id") Integer creditPurchaseOptionId,
                                 @JsonProperty("auto_renew") Boolean autoRenew,
                                 @JsonProperty("client_details") ClientDetails clientDetails,
                                 @JsonProperty("nonce_details") PaymentNonce nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        this.creditPurchaseOptionId = creditPurchaseOptionId;
        this.autoRenew = autoRenew == null ? null : autoRenew;
        this.mNonceDetails = nonceDetails;
    }

    @JsonProperty("auto_renew")
    public Boolean getAutoRenew() {
        return autoRenew;
    }

    /**
     * Repeats the field's NON_NULL rule, so nonce_details is left out when no nonce was given.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentNonce getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("purchase_option_id")
    public Integer getPurchaseOptionId() {
        return creditPurchaseOptionId;
    }
}
