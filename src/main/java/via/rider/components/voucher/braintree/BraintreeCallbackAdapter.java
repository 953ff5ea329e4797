/*
 * Bridges the Braintree listener callbacks into one NonceCallback. A created nonce is forwarded as
 * a received nonce. Cancel and error both become onNonceError, with the request code or the
 * exception in the matching slot and null in the other. Configuration and nonce-list updates are
 * only logged. Events that arrive before setListener is called are dropped.
 */
package via.rider.components.voucher.braintree;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;

import java.util.List;

import via.rider.infra.logging.ViaLogger;
import via.rider.callbacks.NonceCallback;

public final class BraintreeCallbackAdapter implements NonceCallback, PaymentMethodNonceCreatedListener,
        ConfigurationListener, BraintreeCancelListener, PaymentMethodNoncesUpdatedListener, BraintreeErrorListener {
    private static final ViaLogger logger = ViaLogger.getLogger(BraintreeCallbackAdapter.class);
    /**
     * Declared as a raw NonceCallback; null until setListener, and each forwarding method checks
     * for null.
     */
    private NonceCallback listener;

    public void setListener(@NonNull NonceCallback<? extends PaymentMethodNonce> listener) {
        this.listener = listener;
    }

    @CallSuper
    @Override
    public void onCancel(int requestCode) {
        logger.debug("Braintree: onCancel(), request code = " + requestCode);
        // A cancel is reported as an error with no exception, carrying the request code in the
        // code slot.
        onNonceError(null, requestCode);
    }

    @CallSuper
    @Override
    public void onError(Exception error) {
        logger.error("Braintree: error listener: " + error.getLocalizedMessage());
        // Errors carry the exception and a null code, so receivers can tell them from cancels.
        onNonceError(error, null);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        logger.debug("Braintree: onPaymentMethodNonceCreated()");
        // Nonces from this path always have a null tracking id.
        onNonceReceived(paymentMethodNonce, null);
    }

    @CallSuper
    @Override
    public void onConfigurationFetched(Configuration configuration) {
        logger.debug("Braintree: onConfigurationFetched()");
    }

    @CallSuper
    @Override
    public void onPaymentMethodNoncesUpdated(List<PaymentMethodNonce> nonces) {
        logger.debug("Braintree: onPaymentMethodNoncesUpdated()");
    }


    @Override
    public void onNonceReceived(@NonNull final PaymentMethodNonce nonce, @Nullable String trackingUUID) {
        // The field is read once, so the null check and the call use the same reference even if
        // setListener runs in between.
        NonceCallback localEventListener = listener;
        if (localEventListener != null) {
            localEventListener.onNonceReceived(nonce, trackingUUID);
        }
    }

    @Override
    public void onNonceError(@Nullable Exception error, @Nullable final Integer errorCodeOrRequestCode) {
        NonceCallback localEventListener = listener;
        if (localEventListener != null) {
            localEventListener.onNonceError(error, errorCodeOrRequestCode);
        }
    }
}
