/*
 * Maps a PaymentProviderType to that provider's shared instance. A null type, or any type other
 * than OPAL_CONNECT, CREDIT_GUARD or ADYEN, falls back to the Braintree handler.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.model.billing.PaymentProviderType;

public class PaymentProviderFactory {

    @NonNull
    public static PaymentProvider getPaymentProvider(PaymentProviderType providerType) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if (providerType == null) {
            return BraintreePaymentMethodHandler.getInstance();
        }

        switch (providerType) {
            case OPAL_CONNECT:
                return OpalConnectPaymentProvider.getInstance();
            case CREDIT_GUARD:
                return CreditGuardPaymentProvider.getInstance();
            case ADYEN:
                return AdyenPaymentProvider.getInstance();
            default:
                return BraintreePaymentMethodHandler.getInstance();
        }
    }
}
