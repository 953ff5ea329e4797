/*
 * Describes the timeslots on offer and the text for the prescheduled selector. It holds opening
 * timestamps, a slot duration in seconds, recurring series options, and several selector strings:
 * header, sub header, title, call to action, action and button text. It also holds a format type
 * and a timeslot method. Jackson builds it through the annotated constructor, and every value is
 * stored as received, with none derived. Six of the seven strings, plus the format type, carry
 * NON_NULL on both field and getter, so a null value is left out when the object is written back
 * to JSON.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Frontend response, that contains information to present possible timeslots.
 */
public class TimeslotsResponse extends BaseResponse {
    /**
     * Null when timeslot_opening_ts is absent. The list is kept as given, with no sorting or
     * de-duplication.
     */
    private List<Long> mTimeslotOpeningTs;
    /**
     * This is a boxed Long, so an absent timeslot_duration_sec gives null. Callers must check for
     * null before unboxing.
     */
    private Long mTimeslotDurationSec;
    /**
     * Read from prescheduled_recurring_series_types and exposed by getSeriesTypes, whose name
     * differs from the field's name.
     */
    private List<RecurringSeriesOption> mPreScheduledRecurringSeriesTypes;
    /**
     * NON_NULL here and on the matching getter means serialization skips
     * prescheduled_selector_header when it is null. The same pattern repeats for each annotated
     * selector field below.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_header")
    private String mPrescheduledSelectorHeader;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_call_to_action")
    private String mPrescheduledSelectorCallToAction;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_sub_header")
    private String mPrescheduledSelectorSubHeader;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selection_button_text")
    private String mPrescheduledSelectionButtonText;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_format_type")
    private TimeslotSelectionMethod mTimeslotFormatType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_title")
    private String mPrescheduledSelectorTitle;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_action")
    private String mPrescheduledSelectorAction;
    /**
     * This is the only final field, and the only string without NON_NULL. Under default mapper
     * inclusion, a null value is written as an explicit null.
     */
    @JsonProperty("timeslot_method")
    private final String mTimeSlotMethod;

    /**
     * Parameters are matched by their JSON names. The action parameter comes before the title
     * parameter, in the opposite order to the fields, which doesn't affect parsing. Direct Java
     * callers, however, must pass the two in signature order.
     */
    @JsonCreator
    public TimeslotsResponse(@JsonProperty("uuid") String requestUuid,
                             @JsonProperty("timeslot_opening_ts") List<Long> timeslotOpeningTs,
                             @JsonProperty("timeslot_duration_sec") Long timeslotDurationSec,
                             @JsonProperty("prescheduled_recurring_series_types") List<RecurringSeriesOption> preScheduledRecurringSeriesTypes,
                             @JsonProperty("prescheduled_selector_header") String preScheduledSelectorHeader,
                             @JsonProperty("prescheduled_selector_call_to_action") String preScheduledSelectorCallToAction,
                             @JsonProperty("prescheduled_selector_sub_header") String preScheduledSelectorSubHeader,
                             @JsonProperty("prescheduled_selection_button_text") String preScheduledSelectionButtonText,
                             @JsonProperty("timeslot_format_type") TimeslotSelectionMethod timeslotFormatType,
                             @JsonProperty("prescheduled_selector_action") String prescheduledSelectorAction,
                             @JsonProperty("prescheduled_selector_title") String prescheduledSelectorTitle,
                             @JsonProperty("timeslot_method") String timeSlotMethod) {
        // Only the uuid goes to the base class. The eleven other arguments are stored unchanged in
        // their fields.
        super(requestUuid);
        mTimeslotOpeningTs = timeslotOpeningTs;
        mTimeslotDurationSec = timeslotDurationSec;
        mPreScheduledRecurringSeriesTypes = preScheduledRecurringSeriesTypes;
        mPrescheduledSelectorHeader = preScheduledSelectorHeader;
        mPrescheduledSelectorCallToAction = preScheduledSelectorCallToAction;
        mPrescheduledSelectorSubHeader = preScheduledSelectorSubHeader;
        mPrescheduledSelectionButtonText = preScheduledSelectionButtonText;
        mTimeslotFormatType = timeslotFormatType;
        mPrescheduledSelectorTitle = prescheduledSelectorTitle;
        mPrescheduledSelectorAction = prescheduledSelectorAction;
        mTimeSlotMethod = timeSlotMethod;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selection_button_text")
    public String getPrescheduledSelectionButtonText() {
        return this.mPrescheduledSelectionButtonText;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_call_to_action")
    public String getPrescheduledSelectorCallToAction() {
        return this.mPrescheduledSelectorCallToAction;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_header")
    public String getPrescheduledSelectorHeader() {
        return this.mPrescheduledSelectorHeader;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_sub_header")
    public String getPrescheduledSelectorSubHeader() {
        return this.mPrescheduledSelectorSubHeader;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_title")
    public String getPrescheduledSelectorTitle() {
        return this.mPrescheduledSelectorTitle;
    }

    /**
     * Marked nullable because a reply without prescheduled_recurring_series_types leaves this
     * null. Callers should test for null before iterating.
     */
    @Nullable
    @JsonProperty("prescheduled_recurring_series_types")
    public List<RecurringSeriesOption> getSeriesTypes() {
        return this.mPreScheduledRecurringSeriesTypes;
    }

    @Nullable
    @JsonProperty("timeslot_method")
    public String getTimeSlotMethod() {
        return this.mTimeSlotMethod;
    }

    @JsonProperty("timeslot_duration_sec")
    public Long getTimeslotDurationSec() {
        return this.mTimeslotDurationSec;
    }

    /**
     * Null when timeslot_format_type is absent, and then omitted on serialization.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_format_type")
    public TimeslotSelectionMethod getTimeslotFormatType() {
        return this.mTimeslotFormatType;
    }

    /**
     * Returns the stored list itself, not a copy, so caller edits are visible to later readers.
     */
    @JsonProperty("timeslot_opening_ts")
    public List<Long> getTimeslotOpeningTs() {
        return this.mTimeslotOpeningTs;
    }

    /**
     * Returns the value read from prescheduled_selector_action. The getter name keeps the field's
     * m prefix, while the JSON key is fixed by the annotation.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_action")
    public String getmPrescheduledSelectorAction() {
        return this.mPrescheduledSelectorAction;
    }
}
