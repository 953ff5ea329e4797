/*
 * Names one feature toggle and the state to give it, scoped to a city through CityRequest2. The
 * name and state are read through the creator constructor and written back under feature_name and
 * feature_state.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class FeatureToggleRequest extends CityRequest2 {

    private String mFeatureToggleName;
    /**
     * Primitive boolean, so when feature_state is absent from the JSON, Jackson's default settings
     * fill in false rather than null.
     */
    private boolean mState;

    @JsonCreator
    public FeatureToggleRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                @JsonProperty("feature_name") String featureToggleName,
                                @JsonProperty("feature_state") boolean state,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mFeatureToggleName = featureToggleName;
        mState = state;
    }

    @JsonProperty("feature_name")
    public String getFeatureToggleName() {
        return mFeatureToggleName;
    }

    @JsonProperty("feature_state")
    public boolean isState() {
        return mState;
    }

}
