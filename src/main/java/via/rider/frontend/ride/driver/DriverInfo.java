/*
 * Driver details read from JSON: a structured name and the link of the driver's picture, both
 * read-only after construction.
 */
package via.rider.frontend.ride.driver;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.PersonName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverInfo {
    private PersonName name;
    private String imageLink;

    /**
     * Either key may be missing and leave its field null, so code that shows the driver must
     * handle a null name or link.
     */
    @JsonCreator
    public DriverInfo(@JsonProperty("name") PersonName name,
                      @JsonProperty("image_link") String imageLink) {
        this.name = name;
        this.imageLink = imageLink;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonProperty("image_link")
    public String getImageLink() {
        return imageLink;
    }
}
