/*
 * A minimal response that carries one text message next to the request uuid, built by Jackson from
 * the uuid and message keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Frontend response, with a message.
 */
public class MessageResponse extends BaseResponse {

    /**
     * Null when the JSON has no message key. No default text is supplied.
     */
    private String message;

    @JsonCreator
    public MessageResponse(@JsonProperty("uuid") String requestUuid,
                           @JsonProperty("message") String message) {

        super(requestUuid);
        this.message = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
