/*
 * Sign-up payload that extends BaseRequest2 directly, so it carries client details but no
 * credentials, and keeps its own city id. It sends contact details, an optional password, a person
 * name, the city id, optional external login details and an override_block_signup flag. Two
 * constructors exist: the full one Jackson uses, and a short one filling only contact, city and
 * client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.account.ExternalAccount;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;

public class SignupRequest extends BaseRequest2 {

    private ContactDetails contactDetails;
    /**
     * NON_EMPTY on both field and getter, so a null or empty password is left out of the JSON
     * entirely; e.g. "" is not sent as an empty string.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("password")
    private String password;
    private PersonName personName;
    /**
     * Kept here because BaseRequest2 has no city id; written as city_id through getCityId and may
     * be null.
     */
    private Long mCityId;
    private ExternalAccount mExternalLoginDetails;

    /**
     * Primitive boolean with no inclusion rule, so false is written as well as true.
     */
    @JsonProperty("override_block_signup")
    private boolean mOverrideBlockSignup;

    @JsonCreator
    public SignupRequest(@JsonProperty("contact") ContactDetails contactDetails,
                         @JsonProperty("password") String password,
                         @JsonProperty("person_name") PersonName personName,
                         @JsonProperty("client_details") ClientDetails clientDetails,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("external_login_details") ExternalAccount externalLoginDetails,
                         @JsonProperty("override_block_signup") boolean overrideBlockSignup) {
        super(clientDetails);
        this.contactDetails = contactDetails;
        this.password = password;
        this.personName = personName;
        mCityId = cityId;
        mExternalLoginDetails = externalLoginDetails;
        mOverrideBlockSignup = overrideBlockSignup;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("contact")
    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    /**
     * Dropped from the JSON when null, which is always the case after the short constructor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    public ExternalAccount getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("person_name")
    public PersonName getPersonName() {
        return personName;
    }

    @JsonProperty("override_block_signup")
    public boolean isOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }

    /**
     * Constructor with contact details and city only, without password, name or external login details
     */
    public SignupRequest(@JsonProperty("contact") ContactDetails contactDetails,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("client_details") ClientDetails clientDetails) {
        // Password, person name and external login details stay null and the override flag false
        // here, so password and external_login_details are omitted from the JSON while person_name
        // has no inclusion rule.
        super(clientDetails);
        this.contactDetails = contactDetails;
        mCityId = cityId;
    }
}
