/*
 * Names the payment providers; each is written to JSON as StringUtils.toTitleCase of its name with
 * every space removed.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonValue;

import via.rider.util.StringUtils;

public enum PaymentProviderType {
    BRAINTREE,
    ADYEN,
    CREDIT_GUARD,
    OPAL_CONNECT;

    @JsonValue
    @Override
    public String toString() {
        return StringUtils.toTitleCase(super.toString()).replace(" ", "");
    }
}
