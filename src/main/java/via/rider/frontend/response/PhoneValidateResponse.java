/*
 * Reads a message and a should_verify_phone flag, with the request uuid passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Whether a new phone number must be verified by SMS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneValidateResponse extends BaseResponse {
    private String message;
    private boolean shouldVerifyPhone;

    /**
     * shouldVerifyPhone is a primitive boolean, so a reply that omits the key yields false under
     * Jackson's default settings, which reads as no SMS check needed.
     */
    @JsonCreator
    public PhoneValidateResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("should_verify_phone") boolean shouldVerifyPhone) {
        super(uuid);
        this.message = message;
        this.shouldVerifyPhone = shouldVerifyPhone;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    /**
     * The annotation keeps the key should_verify_phone; Jackson would otherwise name it
     * shouldVerifyPhone from the is-prefixed getter.
     */
    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }
}
