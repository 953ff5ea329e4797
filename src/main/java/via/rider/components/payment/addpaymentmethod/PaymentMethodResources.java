/*
 * Maps a payment method option to the drawable and color resource ids and the display name used
 * for its button. Every method checks isGenericPaymentMethod first, so a generic option is styled
 * the same way whatever its type. Types outside each switch get 0, meaning no resource, and a
 * non-generic, non-cash option gets neither a name nor a color.
 */
package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;

public final class PaymentMethodResources {

    @DrawableRes
    public static int getButtonBackground(@NonNull PaymentMethodOption paymentMethodOption) {
        // The generic check runs before the switch, so a generic option gets the cash background
        // even when its type is, for example, PAYPAL.
        if (paymentMethodOption.isGenericPaymentMethod()) {
            return R.drawable.bg_cash_button;
        }
        switch (paymentMethodOption.getPaymentMethodType()) {
            case CASH:
                return R.drawable.bg_cash_button;
            case GOOGLE_PAY:
                return R.drawable.bg_google_pay_button;
            case OPAL_PAY:
                return R.drawable.bg_opal_pay_button;
            case PAYPAL:
            // OPAL_CONNECT shares the PayPal background here but takes the Opal logo in
            // getPaymentLogo.
            case OPAL_CONNECT:
                return R.drawable.bg_pay_pal_button;
            default:
                // 0 is never a valid Android resource id, so callers must treat it as no
                // background.
                return 0;
        }
    }

    @DrawableRes
    public static int getPaymentLogo(@NonNull PaymentMethodOption paymentMethodOption) {
        if (paymentMethodOption.isGenericPaymentMethod()) {
            return R.drawable.ic_general_payment_btn_logo;
        }
        switch (paymentMethodOption.getPaymentMethodType()) {
            case CASH:
                return R.drawable.ic_cash_btn_logo;
            case GOOGLE_PAY:
                return R.drawable.ic_google_pay_btn_logo;
            case OPAL_PAY:
            case OPAL_CONNECT:
                return R.drawable.ic_opal_pay_btn_logo;
            case PAYPAL:
                return R.drawable.ic_pay_pal_btn_logo;
            default:
                return 0;
        }
    }

    @Nullable
    public static String getPaymentMethodName(@NonNull PaymentMethodOption option) {
        // Only generic and cash options carry a text name; every other type returns null.
        if (option.isGenericPaymentMethod() || PaymentMethodType.CASH.equals(option.getPaymentMethodType())) {
            return option.getName();
        }
        return null;
    }

    @ColorRes
    public static int getPaymentMethodColor(@NonNull PaymentMethodOption option) {
        // Uses the same condition as getPaymentMethodName, so white is paired with the options
        // that show a name.
        if (option.isGenericPaymentMethod() || PaymentMethodType.CASH.equals(option.getPaymentMethodType())) {
            return R.color.white;
        }
        return 0;
    }
}
