/*
 * Carries a payment client configuration read from the payment_client_data_result key of a server
 * reply and returns it unchanged through its getter.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The payment provider session the client starts a payment with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreatePaymentSessionResponse extends BaseResponse {
    /**
     * Null when the reply lacks payment_client_data_result; the class does no validation, so
     * callers must check it before using it.
     */
    private PaymentClientConfig paymentClientDataResult;

    @JsonCreator
    public CreatePaymentSessionResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("payment_client_data_result") PaymentClientConfig paymentClientDataResult) {
        super(uuid);
        this.paymentClientDataResult = paymentClientDataResult;
    }

    @JsonProperty("payment_client_data_result")
    public PaymentClientConfig getPaymentClientDataResult() {
        return paymentClientDataResult;
    }
}
