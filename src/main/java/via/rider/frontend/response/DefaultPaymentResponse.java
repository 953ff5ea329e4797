/*
 * Reports the default payment choice: the ids of the default credit card and of the default
 * payment method, plus a message. Each value is taken from JSON through the constructor and
 * exposed by a getter under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class DefaultPaymentResponse extends BaseResponse {
    /**
     * The ids are boxed Longs, so an absent key stays null and can be told apart from an id of 0.
     */
    private Long mCardId;
    private String mMessage;
    private Long mPaymentMethodId;

    @JsonCreator
    public DefaultPaymentResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("default_credit_card_id") Long cardId,
                                  @JsonProperty("message") String message,
                                  @JsonProperty("default_payment_id") Long paymentMethodId) {
        super(uuid);
        mCardId = cardId;
        mMessage = message;
        mPaymentMethodId = paymentMethodId;
    }

    @JsonProperty("default_credit_card_id")
    public Long getCardId() {
        return mCardId;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("default_payment_id")
    public Long getPaymentMethodId() {
        return mPaymentMethodId;
    }
}
