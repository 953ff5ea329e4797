/*
 * Vehicle details read from JSON through the annotated constructor: an id, two plate strings, a
 * model, a second description line, a photo link, the current place and an optional boarding code.
 * Nothing changes after construction, and each getter writes its value back under the key it was
 * read from.
 */
package via.rider.frontend.ride.vehicle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.geo.PlaceSuggestion;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VanInfo implements Serializable {
    /**
     * Boxed so that an absent van_id stays null instead of reading as 0.
     */
    private Long vanId;
    /**
     * Both plate fields are kept as sent, each under its own key; nothing here derives one from
     * the other.
     */
    private String plateNumber;
    private String plateNumberStr;
    private String vanModel;
    private String vanDescriptionSecond;
    private String photoUrl;
    /**
     * Java serialization of a VanInfo also writes this PlaceSuggestion, so that type has to be
     * serializable as well.
     */
    private PlaceSuggestion currentLocation;
    /**
     * Boxed so that a reply without qr_code gives null rather than 0.
     */
    private Integer qrCode;

    /**
     * Unknown keys are ignored, and any key left out gives null.
     */
    @JsonCreator
    public VanInfo(@JsonProperty("van_id") Long vanId,
                   @JsonProperty("plate_number") String plateNumber,
                   @JsonProperty("plate_number_str") String plateNumberStr,
                   @JsonProperty("van_model") String vanModel,
                   @JsonProperty("van_description_second") String vanDescriptionSecond,
                   @JsonProperty("photo_url") String photoUrl,
                   @JsonProperty("current_location") PlaceSuggestion currentLocation,
                   @JsonProperty("qr_code") Integer qrCode) {
        this.vanId = vanId;
        this.plateNumber = plateNumber;
        this.plateNumberStr = plateNumberStr;
        this.vanModel = vanModel;
        this.vanDescriptionSecond = vanDescriptionSecond;
        this.photoUrl = photoUrl;
        this.currentLocation = currentLocation;
        this.qrCode = qrCode;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }

    @JsonProperty("plate_number")
    public String getPlateNumber() {
        return plateNumber;
    }

    @JsonProperty("plate_number_str")
    public String getPlateNumberStr() {
        return plateNumberStr;
    }

    @JsonProperty("van_model")
    public String getVanModel() {
        return vanModel;
    }

    @JsonProperty("van_description_second")
    public String getVanDescriptionSecond() {
        return vanDescriptionSecond;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Where the vehicle is now.
     */
    @JsonProperty("current_location")
    public PlaceSuggestion getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Code the rider scans or types to board; null when boarding needs none.
     */
    @JsonProperty("qr_code")
    public Integer getQrCode() {
        return qrCode;
    }
}
