/*
 * Describes one selectable recurring-series option, pairing a RecurringSeriesType with a title and
 * subtitle read from JSON.
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Class that holds fields to set a recurring series option
 */
public class RecurringSeriesOption implements Serializable {

    // Recurring series type of the option
    private RecurringSeriesType mType;

    // Holds the title
    private String mTitle;
    private String mSubTitle;

    @JsonCreator
    public RecurringSeriesOption(@JsonProperty("type") RecurringSeriesType type,
                                 @JsonProperty("title") String title,
                                 @JsonProperty("subtitle") String subTitle) {
        mType = type;
        mTitle = title;
        mSubTitle = subTitle;
    }

    @JsonProperty("subtitle")
    public String getSubTitle() {
        return mSubTitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("type")
    public RecurringSeriesType getType() {
        return mType;
    }

    /**
     * JsonIgnore keeps this derived boolean out of the written JSON, where the is-prefixed method
     * would otherwise become an extra property. Comparing from the constant side makes a null type
     * return false instead of throwing.
     */
    @JsonIgnore
    public boolean isOneTimeType() {
        return RecurringSeriesType.OT.equals(mType);
    }
}
