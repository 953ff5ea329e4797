/*
 * Carries an e-mail verification state and two display strings, mapped to and from JSON with
 * snake_case keys. Jackson builds it through the annotated constructor, and the getters write the
 * same keys back out. Unknown keys in the input are ignored.
 */
package via.rider.frontend.model.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.verification.VerificationState;
import java.io.Serializable;

/**
 * Whether the rider's e-mail is verified, with the texts shown while it is not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailVerificationState implements Serializable {
    /**
     * Any of the three fields is null when its key is absent, so callers must check state before
     * comparing it.
     */
    private VerificationState state;
    private String resendTitle;
    private String warningTitle;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") VerificationState state,
                                  @JsonProperty("resend_title") String resendTitle,
                                  @JsonProperty("warning_title") String warningTitle) {
        this.state = state;
        this.resendTitle = resendTitle;
        this.warningTitle = warningTitle;
    }

    @JsonProperty("state")
    public VerificationState getState() {
        return state;
    }

    @JsonProperty("resend_title")
    public String getResendTitle() {
        return resendTitle;
    }

    @JsonProperty("warning_title")
    public String getWarningTitle() {
        return warningTitle;
    }
}
