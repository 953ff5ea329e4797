/*
 * Represents a server reply that binds nothing beyond the uuid passed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to removing a profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeletePersonaResponse extends BaseResponse {

    @JsonCreator
    public DeletePersonaResponse(@JsonProperty("uuid") String uuid) {
        // Every other key in the reply is dropped because unknown properties are ignored.
        super(uuid);
    }
}
