/*
 * Three strings of a ride message read from JSON (header, title and subtitle), kept read-only and
 * written back under the same keys.
 */
package via.rider.frontend.ride.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageContent {
    private String header;
    private String title;
    private String subtitle;

    /**
     * Each missing key leaves its field null, and unknown keys are skipped, so a reply with extra
     * fields still parses.
     */
    @JsonCreator
    public MessageContent(@JsonProperty("header") String header,
                          @JsonProperty("title") String title,
                          @JsonProperty("subtitle") String subtitle) {
        this.header = header;
        this.title = title;
        this.subtitle = subtitle;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return subtitle;
    }
}
