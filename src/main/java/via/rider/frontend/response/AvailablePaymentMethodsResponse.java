/*
 * Holds the list of payment method options from a server reply. Jackson fills it from
 * available_payment_methods_details and skips any other key it does not know.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailablePaymentMethodsResponse extends BaseResponse {
    /**
     * Stored as the list reference Jackson builds, with no copy and no sort. It is null when the
     * key is absent and empty when the server sends an empty array, so callers must handle both.
     */
    private List<PaymentMethodOption> availablePaymentMethodsDetails;

    @JsonCreator
    public AvailablePaymentMethodsResponse(@JsonProperty("uuid") String uuid,
                                           @JsonProperty("available_payment_methods_details") List<PaymentMethodOption> availablePaymentMethodsDetails) {
        super(uuid);
        this.availablePaymentMethodsDetails = availablePaymentMethodsDetails;
    }

    @JsonProperty("available_payment_methods_details")
    public List<PaymentMethodOption> getAvailablePaymentMethodsDetails() {
        return availablePaymentMethodsDetails;
    }
}
