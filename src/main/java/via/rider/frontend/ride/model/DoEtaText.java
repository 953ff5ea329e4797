/*
 * Name and text pair read from JSON and exposed read-only under the same keys.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DoEtaText {
    private String name;
    private String text;

    /**
     * A key absent from the JSON leaves its field null rather than failing the parse.
     */
    @JsonCreator
    public DoEtaText(@JsonProperty("name") String name,
                     @JsonProperty("text") String text) {
        this.name = name;
        this.text = text;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
