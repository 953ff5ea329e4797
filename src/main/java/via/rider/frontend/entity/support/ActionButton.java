/*
 * Holds the one label Jackson reads from the key text. Unknown keys are skipped, and unlike the
 * other support types it does not implement Serializable.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A button offered with a support reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionButton {
    private String text;

    @JsonCreator
    public ActionButton(@JsonProperty("text") String text) {
        this.text = text;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
