/*
 * Holds a timetable of InfoCard entries with its instructions, departure message, timeslot format,
 * source and timezone. Four of these values come through the @JsonCreator constructor.
 * "source_api" and "timezone" are bound only by their field annotations, and Jackson sets them
 * after construction.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.ride.model.InfoCard;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;

public class TimetableResponse extends BaseResponse {
    /**
     * This is not a constructor parameter, so it stays null until Jackson sets the field from
     * "source_api", and it stays null if that key is absent.
     */
    @JsonProperty("source_api")
    private String mSourceApi;
    @JsonProperty("timezone")
    private String mTimezone;
    @JsonProperty("selection_instructions")
    private String mSelectionInstructions;
    @JsonProperty("departure_message")
    private String mDepartureMessage;
    @JsonProperty("timeslot_format_type")
    private TimeslotSelectionMethod mTimeslotFormatType;
    /**
     * Declared as ArrayList rather than List, so the JSON array is bound to that concrete type and
     * getItems returns it as such.
     */
    @JsonProperty("timetable_entries")
    private ArrayList<InfoCard> mItems;

    @JsonCreator
    public TimetableResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("selection_instructions") String selectionInstructions,
                             @JsonProperty("departure_message") String departureMessage,
                             @JsonProperty("timeslot_format_type") TimeslotSelectionMethod timeslotFormatType,
                             @JsonProperty("timetable_entries") ArrayList<InfoCard> items) {
        super(uuid);
        mSelectionInstructions = selectionInstructions;
        mDepartureMessage = departureMessage;
        mTimeslotFormatType = timeslotFormatType;
        mItems = items;
    }

    public String getDepartureMessage() {
        return mDepartureMessage;
    }

    public ArrayList<InfoCard> getItems() {
        return mItems;
    }

    public String getSelectionInstructions() {
        return mSelectionInstructions;
    }

    public String getSourceApi() {
        return mSourceApi;
    }

    public TimeslotSelectionMethod getTimeslotFormatType() {
        return mTimeslotFormatType;
    }

    public String getTimezone() {
        return mTimezone;
    }

    /**
     * Treats a missing entry list and an empty one alike, so callers need no separate null check;
     * both null and [] give true, while a list with one InfoCard gives false.
     */
    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }
}
