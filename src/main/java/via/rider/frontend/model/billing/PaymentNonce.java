/*
 * Pairs a nonce with the payment method type it was issued for, as read from and written to JSON;
 * a null nonce is left out of the output.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentNonce {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    private String mNonce;
    private PaymentMethodType mPaymentMethodType;

    @JsonCreator
    public PaymentNonce(@JsonProperty("nonce") String nonce,
                        @JsonProperty("payment_type") PaymentMethodType paymentMethodType) {
        mNonce = nonce;
        mPaymentMethodType = paymentMethodType;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    /**
     * Supplies the payment_type key, written as the type's server string.
     */
    @JsonProperty("payment_type")
    public PaymentMethodType mPaymentMethod() {
        return mPaymentMethodType;
    }
}
