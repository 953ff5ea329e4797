/*
 * Carries the text and flags for a ride's drop-off stage, read from JSON through the annotated
 * constructor and written back by the getters under the same snake_case keys. Each value is set
 * once in the constructor and has no setter, and nothing is checked, so any missing string key
 * arrives as null.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DropoffInfo implements Serializable {

    /**
     * The header, sub-header, call-to-action and drawer header strings are stored exactly as
     * received; none is trimmed, defaulted or checked for emptiness.
     */
    private String mDropoffHeader;
    private String mDropoffSubHeader;
    private String mCallToAction;
    private String mDrawerHeader;
    /**
     * Holds the publisher id as a String, so no number parsing or range check happens here.
     */
    private String mTaboolaPublisher;
    private boolean mShowTaboolaNewsfeed;
    private boolean mIsApproachingDropoff;

    /**
     * Jackson binds each JSON key to the parameter with that annotation. An absent boolean key
     * becomes false and an absent string key becomes null.
     */
    @JsonCreator
    public DropoffInfo(@JsonProperty("dropoff_header") String dropoffHeader,
                       @JsonProperty("dropoff_sub_header") String dropoffSubHeader,
                       @JsonProperty("call_to_action") String callToAction,
                       @JsonProperty("drawer_header") String drawerHeader,
                       @JsonProperty("taboola_publisher_id") String taboolaPublisher,
                       @JsonProperty("show_taboola_newsfeed") boolean showTaboolaNewsfeed,
                       @JsonProperty("is_approaching_dropoff") boolean isApproachingDropoff) {
        this.mDropoffHeader = dropoffHeader;
        this.mDropoffSubHeader = dropoffSubHeader;
        this.mCallToAction = callToAction;
        this.mDrawerHeader = drawerHeader;
        this.mTaboolaPublisher = taboolaPublisher;
        this.mShowTaboolaNewsfeed = showTaboolaNewsfeed;
        this.mIsApproachingDropoff = isApproachingDropoff;
    }

    @JsonProperty("call_to_action")
    public String getCallToAction() {
        return mCallToAction;
    }

    @JsonProperty("drawer_header")
    public String getDrawerHeader() {
        return mDrawerHeader;
    }

    @JsonProperty("dropoff_header")
    public String getDropoffHeader() {
        return mDropoffHeader;
    }

    @JsonProperty("dropoff_sub_header")
    public String getDropoffSubHeader() {
        return mDropoffSubHeader;
    }

    @JsonProperty("taboola_publisher_id")
    public String getTaboolaPublisher() {
        return mTaboolaPublisher;
    }

    /**
     * The getter name drops the field's m prefix, but the annotation keeps the output key
     * identical to the one read in.
     */
    @JsonProperty("is_approaching_dropoff")
    public boolean isApproachingDropoff() {
        return mIsApproachingDropoff;
    }

    @JsonProperty("show_taboola_newsfeed")
    public boolean isShowTaboolaNewsfeed() {
        return mShowTaboolaNewsfeed;
    }
}
