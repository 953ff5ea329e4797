/*
 * A city-scoped request whose only addition is a support_manual_selection flag in its JSON; the
 * constructor takes no value for that flag.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

/**
 * Request that declares support for manual selection
 */
public class ManualSelectionSupportRequest extends CityRequest2 {

    /**
     * Starts as true and nothing in this class reassigns it, so every instance built here reports
     * support_manual_selection as true.
     */
    private boolean mIsSupportManualSelection = true;

    @JsonCreator
    public ManualSelectionSupportRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                                         @JsonProperty("client_details") ClientDetails clientDetails,
                                         @JsonProperty("city_id") Long cityId) {
        super(credentials, cityId, clientDetails);
    }

    @JsonProperty("support_manual_selection")
    public boolean isSupportManualSelection() {
        return mIsSupportManualSelection;
    }
}
