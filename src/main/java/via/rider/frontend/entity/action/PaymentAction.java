package via.rider.frontend.entity.action;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/**
 * Why a payment is requested; sent to the server in lower case ("book_ride").
 */
public enum PaymentAction {
    BOOK_RIDE, ADD_PAYMENT_METHOD, TIP, PURCHASE_CREDIT, FIRST_RECURRING_PURCHASE_CREDIT;

    @JsonValue
    public String toValue() {
        // Locale.US keeps the result independent of the device language; TIP becomes "tip".
        return name().toLowerCase(Locale.US);
    }
}
