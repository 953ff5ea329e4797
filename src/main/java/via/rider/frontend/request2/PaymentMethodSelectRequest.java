/*
 * Carries an existing payment method id and a PaymentMethodInit for a new one, in a city-scoped
 * request. Both are object types stored as passed into final fields, so either may be null and
 * neither changes after construction. Jackson reads them under payment_method_id and
 * new_payment_method and writes them back under the same keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentMethodInit;

public class PaymentMethodSelectRequest extends CityRequest2 {

    private final Long mPaymentMethodId;

    private final PaymentMethodInit mPaymentMethodForInit;

    @JsonCreator
    public PaymentMethodSelectRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                      @JsonProperty("city_id") Long cityId,
                                      @JsonProperty("client_details") ClientDetails clientDetails,
                                      @JsonProperty("payment_method_id") Long paymentMethodId,
                                      @JsonProperty("new_payment_method") PaymentMethodInit paymentMethodForInit) {
        super(whosAsking, cityId, clientDetails);
        mPaymentMethodId = paymentMethodId;
        mPaymentMethodForInit = paymentMethodForInit;
    }

    @JsonProperty("new_payment_method")
    public PaymentMethodInit getPaymentMethodForInit() {
        return mPaymentMethodForInit;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return mPaymentMethodId;
    }
}
