package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.geocode.GeocodedAddress;

/**
 * A place-details reply of the Google Places API: the place's address and geometry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacesResponse {
    /**
     * Only result is read; ignoreUnknown lets the rest of the Places reply, such as its status,
     * pass without error.
     */
    private final GeocodedAddress mResult;

    @JsonCreator
    public PlacesResponse(@JsonProperty("result") GeocodedAddress result) {
        mResult = result;
    }

    /**
     * Null when the place was not found.
     */
    @JsonProperty("result")
    @Nullable
    public GeocodedAddress getResult() {
        return mResult;
    }
}
