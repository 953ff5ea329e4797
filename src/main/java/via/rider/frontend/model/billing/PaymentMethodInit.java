/*
 * Describes a payment method being set up or sent to the server: its type and provider, optional
 * card details, default flag, id, nonce, voucher code, visible data and a generic flag. Jackson
 * builds it through the JsonCreator constructor and writes it back through the annotated getters.
 * Most optional values are object types marked NON_NULL, so when they are null they are left out
 * of the JSON instead of being written as null.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.card.CreditCardDetails;

public class PaymentMethodInit implements Serializable {
    /**
     * Provider and method type carry no NON_NULL rule, so a null value is written as an explicit
     * null.
     */
    private PaymentProviderType mPaymentProviderType;
    private PaymentMethodType mPaymentMethodType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("credit_card_details")
    private CreditCardDetails mCreditCardDetails;
    /**
     * Boxed so that a missing is_default stays null and is omitted on output, which differs from
     * an explicit false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_default")
    private Boolean mIsDefault;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    private Long mId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    private String mNonce;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("voucher_code")
    private String mVoucherCode;
    private String mVisibleData;
    /**
     * A primitive, so a missing generic_payment_method key reads as false and the key is always
     * written.
     */
    private boolean mGenericPaymentMethod;

    @JsonCreator
    public PaymentMethodInit(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("payment_provider") PaymentProviderType paymentProviderType,
                             @JsonProperty("credit_card_details") CreditCardDetails creditCardDetails,
                             @JsonProperty("is_default") Boolean isDefault,
                             @JsonProperty("id") Long id,
                             @JsonProperty("nonce") String nonce,
                             @JsonProperty("voucher_code") String mVoucherCode,
                             @JsonProperty("visible_data") String visibleData,
                             @JsonProperty("generic_payment_method") boolean genericPaymentMethod) {
        mPaymentProviderType = paymentProviderType;
        mPaymentMethodType = paymentMethodType;
        mCreditCardDetails = creditCardDetails;
        mIsDefault = isDefault;
        mId = id;
        mNonce = nonce;
        // The constructor only assigns and checks no combination of values, so for example a card
        // type with null card details is accepted as given.
        this.mVoucherCode = mVoucherCode;
        mVisibleData = visibleData;
        mGenericPaymentMethod = genericPaymentMethod;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("credit_card_details")
    public CreditCardDetails getCreditCardDetails() {
        return mCreditCardDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    /**
     * visible_data is read through the constructor and, like the other NON_NULL getters, omitted
     * from output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("visible_data")
    public String getVisibleData() {
        return mVisibleData;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("voucher_code")
    public String getVoucherCode() {
        return mVoucherCode;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_default")
    public Boolean isDefault() {
        return mIsDefault;
    }

    @JsonProperty("generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    /**
     * Prints all nine fields for logging, quoting the string ones, so a null nonce shows as
     * mNonce='null'; JsonIgnore keeps it out of serialization.
     */
    @Override
    @JsonIgnore
    public String toString() {
        return "PaymentMethodForInit{" +
                "mPaymentMethodType=" + mPaymentMethodType +
                ", mPaymentProviderType=" + mPaymentProviderType +
                ", mIsDefault=" + mIsDefault +
                ", mId=" + mId +
                ", mCreditCardDetails=" + mCreditCardDetails +
                ", mNonce='" + mNonce + '\'' +
                ", mVoucherCode='" + mVoucherCode + '\'' +
                ", mVisibleData='" + mVisibleData + '\'' +
                ", mGenericPaymentMethod=" + mGenericPaymentMethod +
                '}';
    }
}
