/*
 * One named piece of a geocoded address. Jackson builds it through the annotated constructor from
 * snake_case keys, and the getters write it back under the same keys.
 */
package via.rider.frontend.model.geocode;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One part of a geocoded address (street, city, ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressComponent {
    private String longName;
    private String shortName;
    /**
     * Holds the tags for this piece as the service sends them. It is null when the "types" key is
     * absent, so check it before iterating.
     */
    private List<String> types;

    @JsonCreator
    public AddressComponent(@JsonProperty("long_name") String longName,
                            @JsonProperty("short_name") String shortName,
                            @JsonProperty("types") List<String> types) {
        this.longName = longName;
        this.shortName = shortName;
        this.types = types;
    }

    @JsonProperty("long_name")
    public String getLongName() {
        return longName;
    }

    @JsonProperty("short_name")
    public String getShortName() {
        return shortName;
    }

    @JsonProperty("types")
    public List<String> getTypes() {
        return types;
    }
}
