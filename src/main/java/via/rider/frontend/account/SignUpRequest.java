/*
 * Sign-up payload sent as JSON: the constructor sets the name, contact, password and optional
 * extras, and the getters write them under snake_case keys. Photo, activation code, promo code and
 * external login are each dropped from the output when null. Name, contact, password and payment
 * details carry no such rule. Only the payment details can be replaced after construction, through
 * the setter, which shares the "payment_method_details" key with the getter and the constructor
 * parameter.
 */
package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;

public class SignUpRequest implements Serializable {
    private final PersonName personName;
    private final ContactDetails contactDetails;
    private final String password;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("photo_blob")
    private final String photoBlob;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("activation_code")
    private final String activationCode;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("promo_code")
    private final String promoCode;
    /**
     * Not final, so setPaymentMethodForInit can swap it. It has no field annotation; its key comes
     * from the accessors.
     */
    private PaymentMethodInit mPaymentMethodDetails;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    private final ExternalAccount mExternalLoginDetails;

    @JsonCreator
    public SignUpRequest(@JsonProperty("name") PersonName personName,
                         @JsonProperty("contact") ContactDetails contactDetails,
                         @JsonProperty("password") String password,
                         @JsonProperty("photo_blob") String photoBlob,
                         @JsonProperty("activation_code") String activationCode,
                         @JsonProperty("promo_code") String promoCode,
                         @JsonProperty("payment_method_details") PaymentMethodInit paymentMethodDetails,
                         @JsonProperty("external_login_details") @Nullable ExternalAccount externalLoginDetails) {
        this.personName = personName;
        this.contactDetails = contactDetails;
        this.password = password;
        this.photoBlob = photoBlob;
        this.activationCode = activationCode;
        this.promoCode = promoCode;
        this.mPaymentMethodDetails = paymentMethodDetails;
        this.mExternalLoginDetails = externalLoginDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("activation_code")
    public String getActivationCode() {
        return activationCode;
    }

    @JsonProperty("contact")
    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    public ExternalAccount getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    /**
     * Returned exactly as passed in, and written under "password" even when null, since no
     * inclusion rule applies to it.
     */
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    /**
     * The getter name differs from the field, but it maps to the same key as the setter, so both
     * read and write one property.
     */
    @JsonProperty("payment_method_details")
    public PaymentMethodInit getPaymentMethodForInit() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("name")
    public PersonName getPersonName() {
        return personName;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("photo_blob")
    public String getPhotoBlob() {
        return photoBlob;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Replaces whatever the constructor received; the last call wins.
     */
    @JsonProperty("payment_method_details")
    public void setPaymentMethodForInit(PaymentMethodInit paymentMethod) {
        this.mPaymentMethodDetails = paymentMethod;
    }
}
