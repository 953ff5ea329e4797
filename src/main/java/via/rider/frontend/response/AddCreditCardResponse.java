/*
 * Jackson builds this reply from uuid, message, credit_card and payment_method_details, skipping
 * unknown keys. Because it implements PaymentMethodResult, it can be passed wherever that
 * interface is expected.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to adding or editing a card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddCreditCardResponse extends BaseResponse implements PaymentMethodResult {
    private String message;
    private ViewableCardDetails creditCard;
    private StoredPaymentMethod paymentMethodDetails;

    @JsonCreator
    public AddCreditCardResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("credit_card") ViewableCardDetails creditCard,
                                 @JsonProperty("payment_method_details") StoredPaymentMethod paymentMethodDetails) {
        // The card and the stored payment method are kept as separate fields. Either one is null
        // when its key is missing, so callers should check each before use.
        super(uuid);
        this.message = message;
        this.creditCard = creditCard;
        this.paymentMethodDetails = paymentMethodDetails;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("credit_card")
    public ViewableCardDetails getCreditCard() {
        return creditCard;
    }

    @JsonProperty("payment_method_details")
    public StoredPaymentMethod getPaymentMethodDetails() {
        return paymentMethodDetails;
    }
}
