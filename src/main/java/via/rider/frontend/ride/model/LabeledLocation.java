/*
 * Combines a label, a coordinate and a details string read from JSON, and writes them back under
 * the same keys: label, latlng and details.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.LatLng2;

public class LabeledLocation {

    private String mLabel;
    /**
     * Filled from the nested latlng object, deserialized as LatLng2; it is null when that key is
     * absent.
     */
    private LatLng2 mLatlng;
    private String mDetails;

    @JsonCreator
    public LabeledLocation(@JsonProperty("label") String label,
                           @JsonProperty("latlng") LatLng2 latlng,
                           @JsonProperty("details") String details) {
        this.mLabel = label;
        this.mLatlng = latlng;
        this.mDetails = details;
    }

    @JsonProperty("details")
    public String getDetails() {
        return mDetails;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("latlng")
    public LatLng2 getLatlng() {
        return mLatlng;
    }


}
