/*
 * Jackson fills the text and the timestamp from their keys and writes them back under the same
 * names.
 */
package via.rider.frontend.model.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * When a ride took place: a ready text, or else a timestamp in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideOccurrenceDescription implements Serializable {
    /**
     * Null when the "text" key is missing.
     */
    private String text;
    /**
     * A primitive long in seconds, so a missing key gives 0. For Java's millisecond APIs, multiply
     * by 1000; for example, 90 becomes 90000.
     */
    private long timestamp;

    @JsonCreator
    public RideOccurrenceDescription(@JsonProperty("text") String text,
                                     @JsonProperty("timestamp") long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("timestamp")
    public long getTimestamp() {
        return timestamp;
    }
}
