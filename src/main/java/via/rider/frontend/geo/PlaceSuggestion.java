/*
 * Carries one place suggestion as Jackson reads it from JSON. The constructor maps each snake_case
 * key to a field, and each getter writes that field back under the same key, so reading and
 * writing use the same names. Every field except the location is final, and setLatlng is the only
 * way to change an instance after it is created. Since the class is Serializable, an instance can
 * be serialized whole only if the Address2 and LatLng2 values it holds are serializable too.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Place suggestion.
 * Contains address \ place details.
 */
public class PlaceSuggestion implements Serializable {

    /* Final Class Fields */
    private final String description;
    private final String shortDescription;
    private final Address2 address;
    private final String intersectionName;
    private final String placeOfBusiness;
    private final String corner;
    /**
     * This field is primitive, so a missing "bearing" key gives 0.0 under Jackson's defaults
     * rather than null, and no range is enforced here.
     */
    private final double bearing;
    /**
     * In the same way, a missing "should_snap" key reads as false.
     */
    private final boolean shouldSnap;
    private final String mCornerShortDescription;
    private final String mFullAddressAndBusiness;
    private final String title;

    /* Class Fields */
    private LatLng2 latlng;

    /**
     * Every parameter is bound by name, so the order of keys in the JSON does not matter, and a
     * missing object or string key leaves its field null.
     */
    @JsonCreator
    public PlaceSuggestion(@JsonProperty("latlng") LatLng2 latlng, @JsonProperty("description") String description, @JsonProperty("short_description") String shortDescription, @JsonProperty("address") Address2 address, @JsonProperty("intersection_name") String intersectionName, @JsonProperty("place_of_business") String placeOfBusiness, @JsonProperty("corner") String corner, @JsonProperty("bearing") double bearing, @JsonProperty("should_snap") boolean shouldSnap, @JsonProperty("corner_short_description") String cornerShortDescription, @JsonProperty("full_address_and_business") String fullAddressAndBusiness, @JsonProperty("title") String title) {
        this.latlng = latlng;
        this.description = description;
        this.shortDescription = shortDescription;
        this.address = address;
        this.intersectionName = intersectionName;
        this.placeOfBusiness = placeOfBusiness;
        this.corner = corner;
        this.bearing = bearing;
        this.shouldSnap = shouldSnap;
        mCornerShortDescription = cornerShortDescription;
        mFullAddressAndBusiness = fullAddressAndBusiness;
        this.title = title;
    }

    /* Getters */
    @JsonProperty("address")
    public Address2 getAddress() {
        return address;
    }

    @JsonProperty("bearing")
    public double getBearing() {
        return bearing;
    }

    @JsonProperty("corner")
    public String getCorner() {
        return corner;
    }

    @JsonProperty("corner_short_description")
    public String getCornerShortDescription() {
        return mCornerShortDescription;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("full_address_and_business")
    public String getFullAddressAndBusiness() {
        return mFullAddressAndBusiness;
    }

    @JsonProperty("intersection_name")
    public String getIntersectionName() {
        return intersectionName;
    }

    @JsonProperty("latlng")
    public LatLng2 getLatlng() {
        return latlng;
    }

    @JsonProperty("place_of_business")
    public String getPlaceOfBusiness() {
        return placeOfBusiness;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * The annotation fixes the JSON key as "should_snap", whatever the get-prefixed name of this
     * boolean getter.
     */
    @JsonProperty("should_snap")
    public boolean getShouldSnap() {
        return shouldSnap;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    /* Setters */
    public void setLatlng(LatLng2 latlng) {
        // Only the location changes here, while description, address and the other fields keep the
        // values set at construction.
        this.latlng = latlng;
    }
}
