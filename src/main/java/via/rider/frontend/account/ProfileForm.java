/*
 * Profile form settings exchanged as JSON: the constructor fills every field from its key, and the
 * getters serialize them back. The WAV flag is the only value that can change after construction,
 * through setWavRequired. Contact and that flag are left out of the output when null. Both lists
 * are stored as the references passed in, so any holder of those lists sees the same changes.
 */
package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;

public class ProfileForm implements Serializable {

    private final PersonName name;

    /**
     * When contact is null, the "contact" key is omitted on serialization instead of being written
     * as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("contact")
    private final ContactDetails contact;

    @JsonProperty("marketing_toggle_text")
    private final String marketingToggleText;
    /**
     * Boxed Boolean, so it has three states: true, false, and null. The NON_NULL rule drops null
     * from the output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_wav_required")
    private Boolean isWavRequired;

    @JsonProperty("disabled_account_fields")
    private List<AccountFieldWithExplanation> mDisabledAccountFields;

    /**
     * Has no field-level annotation; its "hidden_account_fields" key comes from the constructor
     * parameter and the getter.
     */
    private final List<AccountField> mHiddenAccountFields;

    @JsonCreator
    public ProfileForm(@JsonProperty("name") PersonName name,
                       @JsonProperty("contact") ContactDetails contact,
                       @JsonProperty("marketing_toggle_text") String marketingToggleText,
                       @JsonProperty("is_wav_required") Boolean isWavRequired,
                       @JsonProperty("disabled_account_fields") List<AccountFieldWithExplanation> mDisabledAccountFields,
                       @JsonProperty("hidden_account_fields") List<AccountField> mHiddenAccountFields) {
        this.name = name;
        this.contact = contact;
        this.marketingToggleText = marketingToggleText;
        this.isWavRequired = isWavRequired;
        this.mDisabledAccountFields = mDisabledAccountFields;
        this.mHiddenAccountFields = mHiddenAccountFields;
    }

    @JsonProperty("contact")
    public ContactDetails getContact() {
        return contact;
    }

    @JsonProperty("disabled_account_fields")
    @Nullable
    public List<AccountFieldWithExplanation> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    @Nullable
    public List<AccountField> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }

    @JsonProperty("marketing_toggle_text")
    public String getMarketingToggleText() {
        // Null becomes an empty string here, so callers can use the result without a null check;
        // the field itself still holds null.
        return marketingToggleText == null ? "" : marketingToggleText;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_wav_required")
    public Boolean isWavRequired() {
        return isWavRequired;
    }

    /**
     * Passing null clears the flag, so the key is omitted on the next serialization.
     */
    public void setWavRequired(Boolean wavRequired) {
        isWavRequired = wavRequired;
    }
}
