/*
 * Carries no fields of its own: only the uuid is read and handed to BaseResponse, and any other
 * key in the reply is ignored.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to checking the e-mail of a new business profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateEmailForPersonaResponse extends BaseResponse {

    @JsonCreator
    public ValidateEmailForPersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
