/*
 * Carries what a web login found about a rider who has not yet signed up: the external account, a
 * message about missing details, a signup-block override flag and the contact fields. Jackson
 * fills every field through the annotated constructor from snake_case keys, and the getters write
 * them back under the same keys. Any key the reply omits leaves its field null.
 */
package via.rider.frontend.model.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.ExternalAccount;

/**
 * Details of a rider not yet signed up, found by a web login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewUserResponse {
    private ExternalAccount externalLoginDetails;
    private String missingDetailsMessage;
    /**
     * A boxed Boolean with three states: true, false, or null when the key is missing. Unboxing it
     * directly, as in if (getOverrideBlockSignup()), throws NullPointerException on null, so
     * compare it with Boolean.TRUE instead.
     */
    private Boolean overrideBlockSignup;
    /**
     * The name, email, phone and country code each arrive as a separate string. Nothing here
     * checks or formats them.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String countryCode;

    @JsonCreator
    public NewUserResponse(@JsonProperty("external_login_details") ExternalAccount externalLoginDetails,
                           @JsonProperty("missing_details_message") String missingDetailsMessage,
                           @JsonProperty("override_block_signup") Boolean overrideBlockSignup,
                           @JsonProperty("first_name") String firstName,
                           @JsonProperty("last_name") String lastName,
                           @JsonProperty("email") String email,
                           @JsonProperty("phone_number") String phoneNumber,
                           @JsonProperty("country_code") String countryCode) {
        this.externalLoginDetails = externalLoginDetails;
        this.missingDetailsMessage = missingDetailsMessage;
        this.overrideBlockSignup = overrideBlockSignup;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
    }

    @JsonProperty("external_login_details")
    public ExternalAccount getExternalLoginDetails() {
        return externalLoginDetails;
    }

    @JsonProperty("missing_details_message")
    public String getMissingDetailsMessage() {
        return missingDetailsMessage;
    }

    @JsonProperty("override_block_signup")
    public Boolean getOverrideBlockSignup() {
        return overrideBlockSignup;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return countryCode;
    }
}
