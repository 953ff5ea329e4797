/*
 * Represents a payment method already saved for the user, as read from the server: its type, card
 * details for display, default flag, id, name, email, provider and the redeem, generic and
 * removable flags. Jackson creates it through the JsonCreator constructor, and the annotated
 * getters write most of these values back under the same keys. Name, provider and the removable
 * flag are final, and no method changes the other fields after construction.
 */
package via.rider.frontend.model.billing;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.card.ViewableCardDetails;

public class StoredPaymentMethod implements Serializable {
    private PaymentMethodType mPaymentMethodType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("credit_card_details")
    private ViewableCardDetails mViewableCardDetails;
    /**
     * A primitive is never null, so the NON_NULL rule has no effect here: is_default is always
     * written, and a missing key reads as false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_default")
    private boolean mIsDefault;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    private Long mId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("payment_method_name")
    private final String mName;
    /**
     * May be null, as the Nullable getter states; unlike the other optional fields it has no
     * NON_NULL rule, so a null email is written as null.
     */
    @JsonProperty("payment_method_email")
    private String mEmail;

    private boolean mGenericPaymentMethod;
    private boolean mSupportsRedeem;
    private final PaymentProviderType mPaymentProviderType;
    /**
     * Read from can_remove_payment_method; canRemovePaymentMethod is neither a get nor an is
     * accessor, and neither it nor this field carries JsonProperty, so the flag is not written
     * back to JSON.
     */
    private final boolean mRemovePaymentMethod;

    @JsonCreator
    public StoredPaymentMethod(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                               @JsonProperty("credit_card_details") ViewableCardDetails viewableCardDetails,
                               @JsonProperty("is_default") boolean isDefault,
                               @JsonProperty("id") Long id,
                               @JsonProperty("payment_method_name") String name,
                               @JsonProperty("payment_method_email") String email,
                               @JsonProperty("generic_payment_method") boolean genericPaymentMethod,
                               @JsonProperty("supports_redeem") boolean supportRedeem,
                               @JsonProperty("payment_provider") PaymentProviderType paymentProviderType,
                               @JsonProperty("can_remove_payment_method") boolean removePaymentMethod) {
        mPaymentMethodType = paymentMethodType;
        mViewableCardDetails = viewableCardDetails;
        mIsDefault = isDefault;
        mId = id;
        mName = name;
        mEmail = email;
        mGenericPaymentMethod = genericPaymentMethod;
        mSupportsRedeem = supportRedeem;
        mPaymentProviderType = paymentProviderType;
        mRemovePaymentMethod = removePaymentMethod;
    }

    /**
     * @return true if this payment method can be removed; false otherwise.
     */
    public boolean canRemovePaymentMethod() {
        return mRemovePaymentMethod;
    }

    @Nullable
    @JsonProperty("payment_method_email")
    public String getEmail() {
        return mEmail;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("payment_method_name")
    public String getName() {
        return mName;
    }

    /**
     * Written under payment_method_type as the type's server string.
     */
    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("credit_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return mViewableCardDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_default")
    public boolean isDefault() {
        return mIsDefault;
    }

    @JsonProperty("generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    @JsonProperty("supports_redeem")
    public boolean isSupportsRedeem() {
        // supports_redeem is a primitive flag, so a missing key reads as false and the getter
        // never returns null.
        return mSupportsRedeem;
    }
}
