/*
 * Holds the rider's e-mail, phone and related settings as exchanged with the server in JSON.
 * Jackson creates it through the annotated constructor and writes it back through the annotated
 * getters. Afterwards the mailing-list choice is the only value the app can change, through its
 * setter, before the object is sent again. Unknown keys are skipped.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactDetails implements Serializable {
    private String email;
    private String phone;
    private PhoneDetails phoneDetails;
    private boolean subscribedToMailingList;
    /**
     * Boxed Boolean, so an unset override stays null rather than false, which keeps the three
     * states true, false and unset.
     */
    private Boolean suspiciousEmailOverride;
    /**
     * Annotated on the field as well as the getter because no creator parameter carries it;
     * Jackson fills the field directly after construction.
     */
    @JsonProperty("mailing_list_subscription_feature_enabled")
    private boolean mailingListSubscriptionFeatureEnabled;

    /**
     * The feature flag for the mailing-list option only comes from the server, so Jackson sets it
     * on the field; contact details the app builds leave it false. A null subscription choice
     * counts as not subscribed.
     */
    @JsonCreator
    public ContactDetails(@JsonProperty("email") String email,
                          @JsonProperty("phone") String phone,
                          @JsonProperty("phone_details") PhoneDetails phoneDetails,
                          @JsonProperty("subscribed_to_mailing_list") Boolean subscribedToMailingList,
                          @JsonProperty("suspicious_email_override") Boolean suspiciousEmailOverride) {
        this.email = email;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
        // Comparing from the TRUE constant avoids unboxing a null, which would throw
        // NullPointerException: TRUE gives true, while FALSE and null give false.
        this.subscribedToMailingList = Boolean.TRUE.equals(subscribedToMailingList);
        this.suspiciousEmailOverride = suspiciousEmailOverride;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return phoneDetails;
    }

    @JsonProperty("subscribed_to_mailing_list")
    public boolean isSubscribedToMailingList() {
        return subscribedToMailingList;
    }

    /**
     * The only setter in the class; every other value keeps what the constructor received.
     */
    public void setSubscribedToMailingList(boolean subscribedToMailingList) {
        this.subscribedToMailingList = subscribedToMailingList;
    }

    @JsonProperty("suspicious_email_override")
    public Boolean getSuspiciousEmailOverride() {
        return suspiciousEmailOverride;
    }

    @JsonProperty("mailing_list_subscription_feature_enabled")
    public boolean isMailingListSubscriptionFeatureEnabled() {
        return mailingListSubscriptionFeatureEnabled;
    }
}
