/*
 * Carries the locations a rider may choose by hand, whether the service runs now, the header and
 * body of the error to show when it does not, and whether hand selection is offered at dropoff
 * too. Jackson fills all five from the annotated constructor, and the getters repeat the same JSON
 * names, so the object serializes back to the keys it was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManualSelectionWhitelistsResponse extends BaseResponse {
    private List<LabeledLocation> locations;
    private boolean serviceActive;
    private String serviceInactiveErrorHeader;
    private String serviceInactiveErrorBody;
    private boolean showManualSelectionAtDropoff;

    /**
     * The two flags are primitive booleans, so with Jackson's default settings a missing key
     * yields false rather than an error; a reply without is_service_active therefore makes
     * isServiceActive return false.
     */
    @JsonCreator
    public ManualSelectionWhitelistsResponse(@JsonProperty("uuid") String uuid,
                                             @JsonProperty("locations") List<LabeledLocation> locations,
                                             @JsonProperty("is_service_active") boolean serviceActive,
                                             @JsonProperty("service_inactive_error_header") String serviceInactiveErrorHeader,
                                             @JsonProperty("service_inactive_error_body") String serviceInactiveErrorBody,
                                             @JsonProperty("show_manual_selection_at_dropoff") boolean showManualSelectionAtDropoff) {
        super(uuid);
        this.locations = locations;
        this.serviceActive = serviceActive;
        this.serviceInactiveErrorHeader = serviceInactiveErrorHeader;
        this.serviceInactiveErrorBody = serviceInactiveErrorBody;
        this.showManualSelectionAtDropoff = showManualSelectionAtDropoff;
    }

    @JsonProperty("locations")
    public List<LabeledLocation> getLocations() {
        return locations;
    }

    /**
     * Without this annotation Jackson would derive the name serviceActive from the is-prefixed
     * getter, not is_service_active.
     */
    @JsonProperty("is_service_active")
    public boolean isServiceActive() {
        return serviceActive;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return serviceInactiveErrorHeader;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return serviceInactiveErrorBody;
    }

    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean isShowManualSelectionAtDropoff() {
        return showManualSelectionAtDropoff;
    }
}
