/*
 * Adds an explanation string to an account field and is the element type of the disabled-field
 * list in AccountIntegrationConfig.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Account field that also carries an explanation text
 */
public class AccountFieldWithExplanation extends AccountField {

    // Explanation text for the field
    @JsonProperty("explanation_text")
    private String mExplanationText;

    @JsonCreator
    public AccountFieldWithExplanation(@JsonProperty("key") String key,
                                       @JsonProperty("explanation_text") String explanationText) {
        // Passing the key up stores it in the parent's mKey, so getKey and the inherited "key"
        // property also work for this subclass.
        super(key);
        mExplanationText = explanationText;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return mExplanationText;
    }
}
