/*
 * Models a reply whose only bound value is the uuid handed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to asking for a password-reset e-mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordResponse extends BaseResponse {

    @JsonCreator
    public ForgotPasswordResponse(@JsonProperty("uuid") String uuid) {
        // No other key is read here; unknown ones are dropped by the ignoreUnknown setting.
        super(uuid);
    }
}
