/*
 * Holds place predictions and their status. The constructor stores the "predictions" list and
 * "status" as given, and the getters write them back under those keys.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.geocode.GeocodeStatus;
import via.rider.frontend.model.geocode.PlacePrediction;

public class PlacePredictionsResponse extends BaseResponse {
    private GeocodeStatus mStatus;
    /**
     * Holds the PlacePrediction list read from "predictions", and getGeocodedAddressList returns
     * that same list object.
     */
    private List<PlacePrediction> mGeocodedAddresses;

    @JsonCreator
    public PlacePredictionsResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("status") GeocodeStatus status,
                                    @JsonProperty("predictions") List<PlacePrediction> results) {
        super(uuid);
        mStatus = status;
        mGeocodedAddresses = results;
    }

    @JsonProperty("predictions")
    public List<PlacePrediction> getGeocodedAddressList() {
        return mGeocodedAddresses;
    }

    @JsonProperty("status")
    @Nullable
    public GeocodeStatus getStatus() {
        return mStatus;
    }
}
