/*
 * Carries the SAML single sign-on login URL, read from the sso_saml_login_url key together with
 * the request uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class SsoLoginUrlResponse extends BaseResponse {

    /**
     * Final, and null if the key is missing. The text is not checked or parsed as a URL here.
     */
    private final String mUrl;

    @JsonCreator
    public SsoLoginUrlResponse(@JsonProperty("uuid") String requestUuid,
                               @JsonProperty("sso_saml_login_url") String url) {
        super(requestUuid);
        mUrl = url;
    }

    @JsonProperty("sso_saml_login_url")
    public String getUrl() {
        return mUrl;
    }
}
