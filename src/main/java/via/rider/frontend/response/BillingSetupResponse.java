/*
 * Holds the billing-setup settings read from JSON: the texts above and below the credit-card
 * entry, a Braintree public key, whether the phone must be verified, a billing requirement level
 * and an optional web-view state. Everything passes once through the @JsonCreator constructor into
 * final fields. Each getter repeats the constructor's JSON key, so the object serializes back
 * under the same names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.entity.verification.WebViewState;

public class BillingSetupResponse extends BaseResponse implements Serializable {
    private final RequirementLevel mBillingType;
    /**
     * This is a primitive, so under Jackson's default settings a missing or null
     * "should_verify_phone" reaches the constructor as false rather than null.
     */
    private final boolean mShouldVerifyPhone;
    private final String aboveCreditCardText;
    private final String belowCreditCardText;
    private final String braintreePublicKey;
    /**
     * NON_NULL on both this field and its getter leaves "webview_state" out of serialized output
     * when no state was supplied, instead of writing a JSON null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("webview_state")
    private final WebViewState mWebViewState;

    @JsonCreator
    public BillingSetupResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("above_cc_text") String aboveCreditCardText,
                                @JsonProperty("below_cc_text") String belowCreditCardText,
                                @JsonProperty("bt_public_key") String braintreePublicKey,
                                @JsonProperty("should_verify_phone") boolean shouldVerifyPhone,
                                @JsonProperty("billing_type") RequirementLevel billingType,
                                @JsonProperty("webview_state") WebViewState webViewState) {
        super(uuid);
        this.aboveCreditCardText = aboveCreditCardText;
        this.belowCreditCardText = belowCreditCardText;
        this.braintreePublicKey = braintreePublicKey;
        mShouldVerifyPhone = shouldVerifyPhone;
        mBillingType = billingType;
        mWebViewState = webViewState;
    }

    @JsonProperty("above_cc_text")
    public String getAboveCreditCardText() {
        return aboveCreditCardText;
    }

    @JsonProperty("below_cc_text")
    public String getBelowCreditCardText() {
        return belowCreditCardText;
    }

    @JsonProperty("billing_type")
    public RequirementLevel getBillingType() {
        return mBillingType;
    }

    @JsonProperty("bt_public_key")
    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("webview_state")
    public WebViewState getWebViewState() {
        return mWebViewState;
    }

    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return mShouldVerifyPhone;
    }
}
