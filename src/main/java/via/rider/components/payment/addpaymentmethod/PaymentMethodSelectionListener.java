package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.NonNull;

import via.rider.frontend.model.billing.PaymentMethodOption;

/**
 * Callback for listening to payment methods selection
 */
public interface PaymentMethodSelectionListener {
    /**
     * isSelected is true when the row ended expanded, and always true for an add button.
     */
    void onPaymentMethodSelected(@NonNull PaymentMethodOption method, boolean isSelected);
}
