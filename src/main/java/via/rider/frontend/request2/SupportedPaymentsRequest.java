/*
 * Sends the list of payment method types the client supports under supported_payment_methods,
 * alongside the city-scoped fields handled by CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentMethodType;

public class SupportedPaymentsRequest extends CityRequest2
{
    /**
     * NON_NULL drops the key only when the list is null. An empty list is still written as [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    private List<PaymentMethodType> mSupportedPaymentMethods;

    @JsonCreator
    public SupportedPaymentsRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("client_details") ClientDetails clientDetails,
                                    @JsonProperty("supported_payment_methods") List<PaymentMethodType> supportedPaymentMethods)
    {
        super(whosAsking, cityId, clientDetails);
        // The caller's list is stored as is, without a copy, so later changes to that list show up
        // in this request's JSON.
        mSupportedPaymentMethods = supportedPaymentMethods;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    public List<PaymentMethodType> getSupportedPaymentMethods()
    {
        return mSupportedPaymentMethods;
    }
}
