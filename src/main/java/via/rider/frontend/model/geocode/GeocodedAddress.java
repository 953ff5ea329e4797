/*
 * One geocoding hit, which Jackson assembles from its snake_case keys. It nests a list of
 * AddressComponent parts and a Geometry for the position. The getters write the same keys back, so
 * reading and then writing keeps the wire names.
 */
package via.rider.frontend.model.geocode;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One geocoding result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodedAddress {
    private String formattedAddress;
    private List<AddressComponent> addressComponents;
    /**
     * Holds the position and how exact it is; reach the point through getGeometry().getLocation().
     * It is null if the reply omits "geometry".
     */
    private Geometry geometry;
    /**
     * Read from the same "place_id" key that PlacePrediction uses.
     */
    private String placeId;

    @JsonCreator
    public GeocodedAddress(@JsonProperty("formatted_address") String formattedAddress,
                           @JsonProperty("address_components") List<AddressComponent> addressComponents,
                           @JsonProperty("geometry") Geometry geometry,
                           @JsonProperty("place_id") String placeId) {
        this.formattedAddress = formattedAddress;
        this.addressComponents = addressComponents;
        this.geometry = geometry;
        this.placeId = placeId;
    }

    @JsonProperty("formatted_address")
    public String getFormattedAddress() {
        return formattedAddress;
    }

    @JsonProperty("address_components")
    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }
}
