/*
 * A place suggestion with its id and display text. Jackson reads it from "place_id" and
 * "description" and writes it back under the same keys. Either field is null when its key is
 * missing.
 */
package via.rider.frontend.model.geocode;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacePrediction {
    private String placeId;
    private String description;

    @JsonCreator
    public PlacePrediction(@JsonProperty("place_id") String placeId,
                           @JsonProperty("description") String description) {
        this.placeId = placeId;
        this.description = description;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
}
