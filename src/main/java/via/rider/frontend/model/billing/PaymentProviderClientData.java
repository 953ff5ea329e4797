/*
 * Jackson builds it from the email, token and redirect_url keys, and the getters write the same
 * keys back; all three fields are final.
 */
package via.rider.frontend.model.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Client data of a payment provider: the user's email, the SDK token and the redirect URL.
 */
public class PaymentProviderClientData {
    private final String mEmail;
    /**
     * Read from the JSON key token, not sdk_token, and written back under token.
     */
    private final String mSdkToken;
    private final String mRedirectUrl;

    @JsonCreator
    public PaymentProviderClientData(@JsonProperty("email") String email,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("redirect_url") String redirectUrl) {
        this.mEmail = email;
        this.mSdkToken = token;
        this.mRedirectUrl = redirectUrl;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("token")
    public String getSdkToken() {
        return mSdkToken;
    }

    /**
     * Prints all three values in quotes, including the token, so a null shows as 'null', for
     * example mEmail='null'.
     */
    @Override
    public String toString() {
        return "PaymentProviderClientData{" +
                "mEmail='" + mEmail + '\'' +
                ", mSdkToken='" + mSdkToken + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                '}';
    }
}
