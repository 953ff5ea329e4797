/*
 * Carries a PrescheduledSeriesRide from a recurring series and an edit_all flag for a city. Both
 * are read by the creator constructor and written by the getters under the same keys, while
 * credentials, city and client details are held by CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;

public class RecurringRideEditRequest extends CityRequest2 {

    private PrescheduledSeriesRide mPrescheduledRecurringSeriesRide;

    /**
     * Boxed Boolean with no NON_NULL marker, so whether a null edit_all is written out or dropped
     * depends on the mapper's own inclusion setting.
     */
    private Boolean mEditAll;

    @JsonCreator
    public RecurringRideEditRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("prescheduled_recurring_series_ride") PrescheduledSeriesRide mPrescheduledRecurringSeriesRide,
                                    @JsonProperty("edit_all") Boolean editAll,
                                    @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        this.mPrescheduledRecurringSeriesRide = mPrescheduledRecurringSeriesRide;
        mEditAll = editAll;
    }

    @JsonProperty("edit_all")
    public Boolean getEditAll() {
        return mEditAll;
    }

    @JsonProperty("prescheduled_recurring_series_ride")
    public PrescheduledSeriesRide getPrescheduledRecurringSeriesRide() {
        return mPrescheduledRecurringSeriesRide;
    }

}
