package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable message pair read from JSON; both header and body stay null when their keys are
 * absent, and nothing here substitutes a default.
 */
public class RideMessage {

    private final String header;
    private final String body;

    @JsonCreator
    public RideMessage(
            @JsonProperty("header") String header,
            @JsonProperty("body") String body) {
        this.header = header;
        this.body = body;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }
}
