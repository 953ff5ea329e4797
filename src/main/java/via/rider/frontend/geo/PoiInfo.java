/*
 * Represents a point of interest as an immutable value that Jackson builds from JSON. Every field
 * is final, is set once in the annotated constructor, and is returned unchanged by a getter that
 * carries the same JSON key, so serializing an instance writes back the keys it was read from.
 * Java serialization of an instance also needs the LatLng2 and PoiDisplayConfiguration values it
 * holds to be serializable.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * point of interest class
 */
public class PoiInfo implements Serializable {

    /**
     * This field is filled from the "type_title" key, not from a "title" key, and getTitle writes
     * it back under "type_title" as well.
     */
    private final String mTitle;
    private final String mDescription;
    private final String mShortDescription;
    /**
     * This is a boxed Integer, so a missing "type" key leaves it null, and callers that unbox it
     * must check for null first.
     */
    private final Integer mPoiType;
    private final String mDetailedIdentifier;
    private final String mId;
    private final LatLng2 mLocation;
    private final PoiDisplayConfiguration mPoiDisplayConfiguration;
    /**
     * A missing "is_manually_selected" key reads as false under Jackson's defaults.
     */
    private final boolean mIsManuallySelected;
    private final String mLinkTitle;
    private final String mLinkUrl;
    /**
     * This is a primitive long, so a missing "walking_time_to_wlp" key reads as 0 rather than
     * null, and a zero here cannot be told apart from an absent value.
     */
    private final long mWalkingTimeToWhilelistPoint;


    /**
     * Parameters are matched by key name, not by position in the JSON, and any missing object or
     * string key leaves its field null.
     */
    @JsonCreator
    public PoiInfo(@JsonProperty("type_title") String title,
                   @JsonProperty("description") String description,
                   @JsonProperty("short_description") String shortDescription,
                   @JsonProperty("type") Integer poiType,
                   @JsonProperty("detailed_point_identifier") String detailedIdentifier,
                   @JsonProperty("id") String id,
                   @JsonProperty("location") LatLng2 location,
                   @JsonProperty("display_configuration") PoiDisplayConfiguration displayConfiguration,
                   @JsonProperty("is_manually_selected") boolean isManuallySelected,
                   @JsonProperty("link_title") String linkTitle,
                   @JsonProperty("link_url") String linkUrl,
                   @JsonProperty("walking_time_to_wlp") long walkingTimeToWhilelistPoint) {

        mTitle = title;
        mDescription = description;
        mShortDescription = shortDescription;
        mPoiType = poiType;
        mDetailedIdentifier = detailedIdentifier;
        mId = id;
        mLocation = location;
        mPoiDisplayConfiguration = displayConfiguration;
        mIsManuallySelected = isManuallySelected;
        mLinkTitle = linkTitle;
        mLinkUrl = linkUrl;
        mWalkingTimeToWhilelistPoint = walkingTimeToWhilelistPoint;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("detailed_point_identifier")
    public String getDetailedIdentifier() {
        return mDetailedIdentifier;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    /**
     * Although this boolean getter uses an is- prefix, the annotation keeps its key as
     * "is_manually_selected".
     */
    @JsonProperty("is_manually_selected")
    public boolean isManuallySelected() {
        return mIsManuallySelected;
    }

    @JsonProperty("link_title")
    public String getLinkTitle() {
        return mLinkTitle;
    }

    @JsonProperty("link_url")
    public String getLinkUrl() {
        return mLinkUrl;
    }

    @JsonProperty("location")
    public LatLng2 getLocation() {
        return mLocation;
    }

    @JsonProperty("display_configuration")
    public PoiDisplayConfiguration getPoiDisplayConfiguration() {
        return mPoiDisplayConfiguration;
    }

    @JsonProperty("type")
    public Integer getPoiType() {
        return mPoiType;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return mShortDescription;
    }

    @JsonProperty("type_title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("walking_time_to_wlp")
    public long getWalkingTimeToWhilelistPoint() {
        return mWalkingTimeToWhilelistPoint;
    }
}
