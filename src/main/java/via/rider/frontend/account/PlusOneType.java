/*
 * Describes one kind of additional passenger on a ride: an id, how many of that kind are currently
 * on the ride, optional minimum and maximum counts, and a display title, subtitle and icon. It is
 * built from JSON by the creator. Afterwards only the current count changes, through
 * setCurrentPassengersCount, and being a primitive it is written even when zero. The title,
 * subtitle, icon and maximum are left out of written JSON when null, while the minimum getter
 * turns a missing value into 0.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PlusOneType implements Cloneable, Serializable {

    // Plus One product unique identification number
    private long mId;

    // Current amount of plus ones on ride
    private int mCurrentPassengersCount;

    // Passenger count limits
    @JsonProperty("maximum_passengers_count")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer mMaxPassengersCount;

    @JsonProperty("minimum_passengers_count")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer mMinPassengersCount;

    // Explanations and titles
    @JsonProperty("subtitle")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mSubtitle;

    @JsonProperty("title")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mTitle;

    // The plus one type icon
    @JsonProperty("icon")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mIcon;

    /**
     * The id and the current count are primitives, so absent keys read as 0, while the limits and
     * texts are boxed or strings and stay null when absent.
     */
    @JsonCreator
    public PlusOneType(@JsonProperty("id") long id,
                       @JsonProperty("current_passengers_count") int numberOfPassengers,
                       @JsonProperty("maximum_passengers_count") Integer maxPassengersCount,
                       @JsonProperty("minimum_passengers_count") Integer minPassengersCount,
                       @JsonProperty("subtitle") String subtitle,
                       @JsonProperty("title") String title,
                       @JsonProperty("icon") String icon) {
        mId = id;
        mCurrentPassengersCount = numberOfPassengers;
        mMaxPassengersCount = maxPassengersCount;
        mMinPassengersCount = minPassengersCount;
        mSubtitle = subtitle;
        mTitle = title;
        mIcon = icon;
    }

    @JsonProperty("current_passengers_count")
    public int getCurrentPassengersCount() {
        return mCurrentPassengersCount;
    }

    @JsonProperty("icon")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getIcon() {
        return mIcon;
    }

    @JsonProperty("id")
    public long getId() {
        return mId;
    }

    @JsonProperty("maximum_passengers_count")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer getMaxPassengersCount() {
        return mMaxPassengersCount;
    }

    @JsonProperty("minimum_passengers_count")
    public Integer getMinPassengersCount() {
        // Never returns null, because a missing minimum becomes 0 and a caller can unbox it
        // directly; with no minimum, a check like count >= getMinPassengersCount() passes for any
        // count of 0 or more.
        return mMinPassengersCount != null ? mMinPassengersCount : 0;
    }

    @JsonProperty("subtitle")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("title")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getTitle() {
        return mTitle;
    }

    public void setCurrentPassengersCount(int currentPassengersCount) {
        mCurrentPassengersCount = currentPassengersCount;
    }
}
