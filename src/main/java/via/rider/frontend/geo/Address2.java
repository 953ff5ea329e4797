/*
 * Read-only holder for one place suggestion's address, read from and written back to JSON under
 * the single key "full_address".
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The postal address of a place suggestion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address2 implements Serializable {
    private String fullAddress;

    /**
     * Jackson builds the object here; a missing "full_address" leaves the field null, and any
     * other key is skipped.
     */
    @JsonCreator
    public Address2(@JsonProperty("full_address") String fullAddress) {
        this.fullAddress = fullAddress;
    }

    @JsonProperty("full_address")
    public String getFullAddress() {
        return fullAddress;
    }
}
