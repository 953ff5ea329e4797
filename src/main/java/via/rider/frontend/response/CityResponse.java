/*
 * Wraps the City object read from the city key of a server reply.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.City;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The city serving a location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityResponse extends BaseResponse {
    private City city;

    @JsonCreator
    public CityResponse(@JsonProperty("uuid") String uuid,
                        @JsonProperty("city") City city) {
        super(uuid);
        this.city = city;
    }

    /**
     * The getter is named getCityInfo, but the explicit annotation keeps the serialized key as
     * city rather than the cityInfo name Jackson would otherwise infer.
     */
    @JsonProperty("city")
    public City getCityInfo() {
        return city;
    }
}
