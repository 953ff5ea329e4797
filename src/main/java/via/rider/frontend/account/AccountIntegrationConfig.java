/*
 * Describes how an account links to an outside integration. It lists which account fields are
 * disabled, each with an explanation, and which are hidden, and holds the redirect URL, the login
 * URL and an integration type string. Values come in through the JSON creator. Afterwards only the
 * login URL can change, through setLoginUrl; the hidden-field list and the integration type are
 * final.
 */
package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class AccountIntegrationConfig implements Serializable {

    // List of fields types to be disabled
    private List<AccountFieldWithExplanation> mDisabledAccountFields;

    // List of fields types to be hidden
    private final List<AccountField> mHiddenAccountFields;

    // Account redirect URL
    private String mRedirectUrl;

    // Account login URL
    private String mLoginUrl;

    // Account integration type
    private final String mIntegrationType;

    @JsonCreator
    public AccountIntegrationConfig(@JsonProperty("disabled_account_fields") List<AccountFieldWithExplanation> disabledAccountFields,
                                    @JsonProperty("hidden_account_fields") List<AccountField> hiddenAccountFields,
                                    @JsonProperty("redirect_url") String redirectUrl,
                                    @JsonProperty("login_url") String loginUrl,
                                    @JsonProperty("integration_type") String integrationType) {
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
        mRedirectUrl = redirectUrl;
        mLoginUrl = loginUrl;
        mIntegrationType = integrationType;
    }

    /**
     * Nullable because the creator stores whatever the JSON gave, so an absent key yields null
     * rather than an empty list, and callers must check before iterating.
     */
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

    @JsonProperty("integration_type")
    public String getIntegrationType() {
        return mIntegrationType;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * This is the only mutator, and the next serialization writes the new value under login_url.
     */
    public void setLoginUrl(String loginUrl) {
        mLoginUrl = loginUrl;
    }
}
