/*
 * Carries a single email verification state read from "email_verification_state", with the uuid
 * passed to BaseResponse, and the getter writes it back under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.verification.EmailVerificationState;

public class EmailVerificationResponse extends BaseResponse implements Serializable {
    /**
     * The constructor stores whatever Jackson produced without checking it, so a missing key
     * leaves this null.
     */
    private EmailVerificationState emailVerificationState;

    @JsonCreator
    public EmailVerificationResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("email_verification_state")
                                             EmailVerificationState emailVerificationState) {
        super(uuid);
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }
}
