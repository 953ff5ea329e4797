/*
 * Generic over the Braintree PaymentMethodNonce subtype. Success delivers a non-null nonce with an
 * optional message; failure delivers an exception and result code, either of which may be null.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface NonceCallback<NonceType extends PaymentMethodNonce> {
    void onNonceReceived(@NonNull NonceType nonce, @Nullable String message);

    void onNonceError(@Nullable Exception error, @Nullable Integer resultCode);
}
