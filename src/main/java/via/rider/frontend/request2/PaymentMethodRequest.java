/*
 * Names one payment method by id in a city-scoped request; credentials, city and client details go
 * to CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class PaymentMethodRequest extends CityRequest2 {

    /**
     * Primitive long, so an absent payment_method_id becomes 0 under Jackson's defaults.
     */
    private long mPaymentMethodId;

    @JsonCreator
    public PaymentMethodRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                @JsonProperty("payment_method_id") long paymentMethodId,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mPaymentMethodId = paymentMethodId;
    }

    /**
     * Though named getCardId, this getter writes payment_method_id, the same key the constructor
     * reads, so the value round-trips.
     */
    @JsonProperty("payment_method_id")
    public long getCardId() {
        return mPaymentMethodId;
    }

}
