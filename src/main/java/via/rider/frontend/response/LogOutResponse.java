/*
 * Holds the reply to a logout request, which carries only the request uuid; Jackson builds it
 * through the annotated constructor and skips any other key the server sends.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to logging out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogOutResponse extends BaseResponse {

    @JsonCreator
    public LogOutResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
