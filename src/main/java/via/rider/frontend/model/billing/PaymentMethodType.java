/*
 * Maps each kind of payment method to the string the server uses for it and to its display
 * resources and behavior flags. getServerName is the JsonValue, so a constant is written as its
 * server string, such as CREDIT_CARD as "0"; forValue is the JsonCreator that turns a server
 * string back into a constant. The light and dark logo getters let callers choose an icon by
 * theme, and some constants use one drawable for both.
 */
package via.rider.frontend.model.billing;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import dc.micro_transit.R;

import java.io.Serializable;

/**
 * The kinds of payment method, each with its server value, display name, light and dark logos,
 * and whether it is expandable and requires a nonce payment.
 */
public enum PaymentMethodType implements Serializable {
    CREDIT_CARD("0", R.string.cc_credit_card, R.drawable.ic_card_cc_light, R.drawable.ic_card_cc_dark, true, false),
    GOOGLE_PAY("1", R.string.cc_google_pay, R.drawable.ic_card_google_pay_light, R.drawable.ic_card_google_pay_light, false, true),
    APPLE_PAY("2", R.string.cc_apple_pay, R.drawable.ic_card_apple_pay_dark, R.drawable.ic_card_apple_pay_dark, false, false),
    PAYPAL("3", R.string.cc_pay_pal, R.drawable.ic_card_pay_pal_light, R.drawable.ic_card_pay_pal_dark, false, false),
    VENMO("4", R.string.cc_venmo, R.drawable.ic_card_venmo_light, R.drawable.ic_card_venmo_dark, false, false),
    OPAL_PAY("5", R.string.cc_opal_pay, R.drawable.ic_card_opal_pay_light, R.drawable.ic_card_opal_pay_dark, false, false),
    CASH("6", R.string.cc_cash, R.drawable.ic_cash_light_grey, R.drawable.ic_cash_light_white, false, false),
    VAULTED_CREDIT_CARD("7", R.string.cc_vaulted_credit, R.drawable.ic_card_cc_light, R.drawable.ic_card_cc_dark, true, false),
    VOUCHER("8", R.string.cc_voucher, R.drawable.ic_card_voucher_light, R.drawable.ic_card_voucher_dark, true, false),
    OPAL_CONNECT("10", R.string.cc_opal_connect, R.drawable.ic_opal_connect_small, R.drawable.ic_opal_connect_small, false, false);


    /**
     * Compared by exact string match in isSameServerName, so "0" matches CREDIT_CARD but " 0" or
     * "00" do not.
     */
    private String mServerName;
    @StringRes
    private int mPaymentMethodName;
    @DrawableRes
    private int mPaymentMethodLogoLight;
    @DrawableRes
    private int mPaymentMethodLogoDark;
    /**
     * Only CREDIT_CARD, VAULTED_CREDIT_CARD and VOUCHER are expandable, and only GOOGLE_PAY
     * requires a nonce payment.
     */
    private boolean mIsExpandable;
    private boolean mIsNoncePaymentRequired;

    PaymentMethodType(String serverName, @StringRes int paymentMethodName, @DrawableRes int paymentMethodLightLogo,
                      @DrawableRes int paymentMethodDarkLogo, boolean isExpandable, boolean isNoncePaymentRequired) {
        mServerName = serverName;
        mPaymentMethodName = paymentMethodName;
        mPaymentMethodLogoLight = paymentMethodLightLogo;
        mPaymentMethodLogoDark = paymentMethodDarkLogo;
        mIsExpandable = isExpandable;
        mIsNoncePaymentRequired = isNoncePaymentRequired;
    }

    /**
     * Checks eight of the ten constants one by one and returns the first whose server string
     * equals the input; VENMO ("4") and VAULTED_CREDIT_CARD ("7") are not checked, so those
     * strings, unknown strings and null all give null. Since the server strings are distinct, the
     * order of the checks does not change the result.
     */
    @JsonCreator
    public static PaymentMethodType forValue(String serverValue) {
        if (CREDIT_CARD.isSameServerName(serverValue)) {
            return CREDIT_CARD;
        }

        if (GOOGLE_PAY.isSameServerName(serverValue)) {
            return GOOGLE_PAY;
        }

        if (PAYPAL.isSameServerName(serverValue)) {
            return PAYPAL;
        }

        if (OPAL_PAY.isSameServerName(serverValue)) {
            return OPAL_PAY;
        }

        if (CASH.isSameServerName(serverValue)) {
            return CASH;
        }

        if (VOUCHER.isSameServerName(serverValue)) {
            return VOUCHER;
        }

        if (APPLE_PAY.isSameServerName(serverValue)) {
            return APPLE_PAY;
        }

        if (OPAL_CONNECT.isSameServerName(serverValue)) {
            return OPAL_CONNECT;
        }

        return null;
    }

    /**
     * Calls equals on the constant's own string, so a null argument is simply unequal and does not
     * throw.
     */
    private boolean isSameServerName(String serverName) {
        return mServerName.equals(serverName);
    }

    @DrawableRes
    public int getPaymentMethodDarkLogo() {
        return mPaymentMethodLogoDark;
    }

    @DrawableRes
    public int getPaymentMethodLightLogo() {
        return mPaymentMethodLogoLight;
    }

    @StringRes
    public int getPaymentMethodName() {
        return mPaymentMethodName;
    }

    @JsonValue
    public String getServerName() {
        return mServerName;
    }

    public boolean isExpandable() {
        return mIsExpandable;
    }

    public boolean isNoncePaymentRequired() {
        return mIsNoncePaymentRequired;
    }
}
