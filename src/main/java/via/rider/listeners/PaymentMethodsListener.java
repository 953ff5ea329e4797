/*
 * Callbacks from the payment methods list. Three carry the stored payment method they act on;
 * adding a card and opening promo codes take no argument.
 */
package via.rider.listeners;

import via.rider.frontend.model.billing.StoredPaymentMethod;

/**
 * Actions on the rider's payment methods list.
 */
public interface PaymentMethodsListener {

    void onCardSelected(StoredPaymentMethod storedPaymentMethod);

    void onEditCardRequested(StoredPaymentMethod storedPaymentMethod);

    void onRemoveCardRequested(StoredPaymentMethod storedPaymentMethod);

    void onAddCardRequested();

    void onPromoCodesRequested();
}
