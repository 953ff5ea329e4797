/*
 * Describes one service city as the server sends it under snake_case keys: a numeric id, a display
 * name, a centre point and two corner points bounding the city. Jackson fills every field through
 * the annotated constructor, and each getter writes its value back under the same key.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.geo.LatLng;

/**
 * A service city: id, name, centre and bounds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City {
    private Long cityId;
    private String cityName;
    private LatLng cityCenter;
    private LatLng cityMinPt;
    private LatLng cityMaxPt;

    /**
     * Every parameter is a reference type, so a key absent from the JSON arrives as null instead
     * of failing; unknown keys are dropped by the class annotation.
     */
    @JsonCreator
    public City(@JsonProperty("city_id") Long cityId,
                @JsonProperty("city_name") String cityName,
                @JsonProperty("city_center") LatLng cityCenter,
                @JsonProperty("city_min_pt") LatLng cityMinPt,
                @JsonProperty("city_max_pt") LatLng cityMaxPt) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.cityCenter = cityCenter;
        this.cityMinPt = cityMinPt;
        this.cityMaxPt = cityMaxPt;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("city_name")
    public String getCityName() {
        return cityName;
    }

    @JsonProperty("city_center")
    public LatLng getCityCenter() {
        return cityCenter;
    }

    @JsonProperty("city_min_pt")
    public LatLng getCityMinPt() {
        return cityMinPt;
    }

    @JsonProperty("city_max_pt")
    public LatLng getCityMaxPt() {
        return cityMaxPt;
    }
}
