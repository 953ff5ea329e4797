/*
 * Sends a tip choice on top of the credentials, city id and client details kept by CityRequest2: a
 * chosen index, a custom amount in cents and optional payment nonce details. Each of the three is
 * left out of the JSON when null, so a caller can send just the index, just the custom amount, or
 * both; this class does not enforce which.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentNonce;

public class TipSelectionRequest extends CityRequest2 {

    /**
     * Boxed so it can be null, in which case chosen_index is dropped from the JSON instead of
     * being sent as 0.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("chosen_index")
    private Integer chosenIndex;

    /**
     * Whole cents as an Integer, e.g. 250 for an amount of 2.50; null drops custom_cents_amount
     * from the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("custom_cents_amount")
    private Integer customCentsAmount;

    /** Payment nonce details, omitted when null */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentNonce mNonceDetails;

    /**
     * All six values go straight through without checks; the final markers only stop reassignment
     * inside this constructor.
     */
    @JsonCreator
    public TipSelectionRequest(@JsonProperty("whos_asking") final Credentials2 creds,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("chosen_index") Integer chosenIndex,
                               @JsonProperty("client_details") final ClientDetails clientDetails,
                               @JsonProperty("custom_cents_amount") Integer customCentsAmount,
                               @JsonProperty("nonce_details") PaymentNonce nonceDetails) {
        super(creds, cityId, clientDetails);
        this.chosenIndex = chosenIndex;
        this.customCentsAmount = customCentsAmount;
        this.mNonceDetails = nonceDetails;
    }

    @JsonProperty("chosen_index")
    public Integer getChosenIndex() {
        return chosenIndex;
    }

    @JsonProperty("custom_cents_amount")
    public Integer getCustomCentsAmount() {
        return customCentsAmount;
    }

    /**
     * Returns the payment nonce details.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentNonce getNonceDetails() {
        return mNonceDetails;
    }
}
