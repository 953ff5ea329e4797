/*
 * Reports a batch of rider locations for a city, with an optional proposal id, the device battery
 * level and whether the app was in the background. The creator constructor passes credentials,
 * city and client details up to CityRequest2 and stores the rest. The getters write each value
 * back under the constructor's JSON keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LocationData;

public class LocationUpdateRequest extends CityRequest2 {

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up here.
     */
    private List<LocationData> locationData;
    private Long proposalId;
    private final Integer batteryLevel;
    /**
     * Primitive, so a missing is_background reads as false under Jackson's defaults, while a
     * missing proposal_id or client_battery_level stays null.
     */
    private boolean isBackground;


    @JsonCreator
    public LocationUpdateRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("location_data") List<LocationData> locationData,
                                 @JsonProperty("client_details") ClientDetails clientDetails,
                                 @JsonProperty("proposal_id") Long proposalId,
                                 @JsonProperty("client_battery_level") Integer batteryLevel,
                                 @JsonProperty("is_background") boolean isBackground) {
        super(whosAsking, cityId, clientDetails);
        this.locationData = locationData;
        this.proposalId = proposalId;
        this.batteryLevel = batteryLevel;
        this.isBackground = isBackground;
    }

    @JsonProperty("client_battery_level")
    public Integer getBatteryLevel() { return batteryLevel; }


    @JsonProperty("location_data")
    public List<LocationData> getLocationData() {
        return locationData;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("is_background")
    public boolean isBackground() {
        return isBackground;
    }

}
