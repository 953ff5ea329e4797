/*
 * Holds the server's display settings for one point of interest: whether it is a favourite,
 * whether it is drawn on the map and with a text label, two colour strings, and an action name for
 * tapping it as a drop-off. Jackson fills it through the annotated constructor, and the annotated
 * getters write the same keys back.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a point of interest is shown on the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiDisplayConfiguration {
    /**
     * The three flags are primitives, so any of them missing from the JSON becomes false.
     */
    private boolean favorite;
    private boolean onMap;
    private boolean shouldDisplayTextOnMap;
    /**
     * The colours and the tap action stay raw strings; nothing here parses or checks them, so
     * readers must allow for null or any text.
     */
    private String primaryColor;
    private String secondaryColor;
    private String actionOnDropoffTap;

    @JsonCreator
    public PoiDisplayConfiguration(@JsonProperty("is_favorite") boolean favorite,
                                   @JsonProperty("is_on_map") boolean onMap,
                                   @JsonProperty("display_text_on_map") boolean shouldDisplayTextOnMap,
                                   @JsonProperty("primary_color") String primaryColor,
                                   @JsonProperty("secondary_color") String secondaryColor,
                                   @JsonProperty("action_on_dropoff_tap") String actionOnDropoffTap) {
        this.favorite = favorite;
        this.onMap = onMap;
        this.shouldDisplayTextOnMap = shouldDisplayTextOnMap;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    @JsonProperty("is_favorite")
    public boolean isFavorite() {
        return favorite;
    }

    @JsonProperty("is_on_map")
    public boolean isOnMap() {
        return onMap;
    }

    /**
     * Not named like a getter, so only this annotation makes Jackson write it as
     * "display_text_on_map".
     */
    @JsonProperty("display_text_on_map")
    public boolean shouldDisplayTextOnMap() {
        return shouldDisplayTextOnMap;
    }

    @JsonProperty("primary_color")
    public String getPrimaryColor() {
        return primaryColor;
    }

    @JsonProperty("secondary_color")
    public String getSecondaryColor() {
        return secondaryColor;
    }

    @JsonProperty("action_on_dropoff_tap")
    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }
}
