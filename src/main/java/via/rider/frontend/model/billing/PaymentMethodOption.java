/*
 * Holds one payment option as offered by the server, built by Jackson through the JsonCreator
 * constructor and written back through the annotated getters under the same keys. Every field is
 * final and assigned once, so an option does not change after it is created. Equality looks only
 * at the payment method type, so equals-based lookups such as List.contains treat two options of
 * the same type as the same option.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A payment method offered to the user, with its name, optional purchase link and link text,
 * redeem support and promo code placeholder.
 */
public class PaymentMethodOption implements Serializable {
    private final PaymentMethodType mPaymentMethodType;
    private final String mName;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link")
    private final String mPurchaseLink;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link_text")
    private final String mPurchaseLinkText;
    /**
     * Primitive flags: a missing supports_redeem or generic_payment_method key reads as false.
     */
    private final boolean mSupportRedeem;
    private final String mPromoCodeFieldPlaceholder;
    private final boolean mGenericPaymentMethod;
    private final PaymentProviderType mPaymentProviderType;

    /**
     * Nothing is checked or defaulted; null strings and a null type or provider are stored as
     * given.
     */
    @JsonCreator
    public PaymentMethodOption(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                               @JsonProperty("payment_method_name") String name,
                               @JsonProperty("purchase_link") String purchaseLink,
                               @JsonProperty("purchase_link_text") String purchaseLinkText,
                               @JsonProperty("supports_redeem") boolean supportRedeem,
                               @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                               @JsonProperty("generic_payment_method") boolean genericPaymentMethod,
                               @JsonProperty("payment_provider") PaymentProviderType paymentProviderType) {
        mPaymentMethodType = paymentMethodType;
        mName = name;
        mPurchaseLink = purchaseLink;
        mPurchaseLinkText = purchaseLinkText;
        mSupportRedeem = supportRedeem;
        mPromoCodeFieldPlaceholder = promoCodeFieldPlaceholder;
        mGenericPaymentMethod = genericPaymentMethod;
        mPaymentProviderType = paymentProviderType;
    }

    /**
     * Two options are equal when their payment method types are equal; name, links, placeholder,
     * flags and provider are ignored, so a CREDIT_CARD option named one way equals a CREDIT_CARD
     * option named another. A null argument fails the instanceof test and gives false.
     */
    @Override
    @JsonIgnore
    public boolean equals(Object other) {
        // Check for reference equality.
        if (other == this) {
            return true;
        }

        // Check for type match (and non-null for side effect)
        if (!(other instanceof PaymentMethodOption)) {
            return false;
        }

        // Check for content match
        return this.mPaymentMethodType.equals(((PaymentMethodOption) other).getPaymentMethodType());
    }

    @JsonProperty("payment_method_name")
    public String getName() {
        return mName;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }


    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    @JsonProperty("promo_code_field_placeholder")
    public String getPromoCodeFieldPlaceholder() {
        return mPromoCodeFieldPlaceholder;
    }

    /**
     * purchase_link and purchase_link_text are optional and left out of the output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link")
    public String getPurchaseLink() {
        return mPurchaseLink;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link_text")
    public String getPurchaseLinkText() {
        return mPurchaseLinkText;
    }

    /**
     * The primitive flag is boxed on return, so this and isSupportRedeem never return null.
     */
    @JsonProperty("generic_payment_method")
    public Boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    @JsonProperty("supports_redeem")
    public Boolean isSupportRedeem() {
        return mSupportRedeem;
    }
}
