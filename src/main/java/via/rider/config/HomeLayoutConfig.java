/*
 * Home screen layout settings. Jackson builds them from JSON through the annotated constructor and
 * writes them back through the matching annotated getters, so each JSON key appears on both a
 * constructor parameter and a getter. Values are stored exactly as given: no range checks,
 * clamping or parsing happen here. Although three of the percent fields are not final, no method
 * here changes any value after construction.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HomeLayoutConfig implements Serializable {
    /**
     * Holds one of the StartupConfigs.BackgroundType constants. The start and end color strings
     * below are kept alongside it for the background.
     */
    private final StartupConfigs.BackgroundType backgroundType;
    /**
     * Stored as a raw float with no limits. A caller treating it as a fraction of the screen must
     * handle values outside 0 to 1 itself.
     */
    private final float backgroundGuidelinePercent;
    /**
     * Kept as the JSON text. The color format is not parsed or validated in this class, so a
     * malformed value surfaces only where it is converted.
     */
    private final String backgroundStartColor;
    private final String backgroundEndColor;

    /**
     * Show optional top image.
     */
    private final boolean showOptionalTopImage;

    /**
     * Show the additional logos views.
     */
    private final boolean showAdditionalLogos;

    /**
     * Move the additional logos to the bottom.
     */
    private final boolean moveAdditionalBottomLogos;

    /**
     * Bias for the additional bottom logos' positioning.
     */
    private final float additionalBottomLogosBias;

    /**
     * Show optional bottom image.
     */
    private final boolean showOptionalBottomImage;

    /**
     * Logo of service height percentage.
     */
    private float logoOfServiceHeightPercent;

    /**
     * Separator height percent.
     */
    private float separatorHeightPercent;

    /**
     * Additional logos height percentage.
     */
    private float additionalLogosHeightPercent;

    /**
     * Constructor that initialize the needed values
     *
     * @param backgroundType              BackgroundType type
     * @param backgroundStartColor        start gradient color
     * @param backgroundEndColor          end gradient color
     */
    @JsonCreator
    public HomeLayoutConfig(
            @JsonProperty("background_type") StartupConfigs.BackgroundType backgroundType,
            @JsonProperty("background_guideline_percent") float backgroundGuidelinePercent,
            @JsonProperty("background_start_color") String backgroundStartColor,
            @JsonProperty("background_end_color") String backgroundEndColor,
            @JsonProperty("show_optional_top_image") boolean showOptionalTopImage,
            @JsonProperty("show_additional_logos") boolean showAdditionalLogos,
            @JsonProperty("move_additional_bottom_logos") boolean moveAdditionalBottomLogos,
            @JsonProperty("additional_bottom_logos_bias") float additionalBottomLogosBias,
            @JsonProperty("show_optional_bottom_image") boolean showOptionalBottomImage,
            @JsonProperty("logo_of_service_height_percent") float logoOfServiceHeightPercent,
            @JsonProperty("separator_height_percent") float separatorHeightPercent,
            @JsonProperty("additional_logos_height_percent") float additionalLogosHeightPercent) {
        // Each parameter is copied straight to its field with no null checks. A missing
        // background_type or color key leaves that field null, and callers must allow for it.
        this.backgroundType = backgroundType;
        this.backgroundGuidelinePercent = backgroundGuidelinePercent;
        this.backgroundStartColor = backgroundStartColor;
        this.backgroundEndColor = backgroundEndColor;
        this.showOptionalTopImage = showOptionalTopImage;
        this.showAdditionalLogos = showAdditionalLogos;
        this.moveAdditionalBottomLogos = moveAdditionalBottomLogos;
        this.additionalBottomLogosBias = additionalBottomLogosBias;
        this.showOptionalBottomImage = showOptionalBottomImage;
        this.logoOfServiceHeightPercent = logoOfServiceHeightPercent;
        this.separatorHeightPercent = separatorHeightPercent;
        this.additionalLogosHeightPercent = additionalLogosHeightPercent;
    }

    @JsonProperty("additional_bottom_logos_bias")
    public float getAdditionalBottomLogosBias() {
        return additionalBottomLogosBias;
    }

    @JsonProperty("additional_logos_height_percent")
    public float getAdditionalLogosHeightPercent() {
        return additionalLogosHeightPercent;
    }

    @JsonProperty("background_end_color")
    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    @JsonProperty("background_guideline_percent")
    public float getBackgroundGuidelinePercent() {
        return backgroundGuidelinePercent;
    }

    @JsonProperty("background_start_color")
    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }

    @JsonProperty("background_type")
    public StartupConfigs.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    /**
     * Returns the stored float unchanged. As with the other percent values, no sum or range is
     * enforced across the logo, separator and additional-logo heights.
     */
    @JsonProperty("logo_of_service_height_percent")
    public float getLogoOfServiceHeightPercent() {
        return logoOfServiceHeightPercent;
    }

    @JsonProperty("separator_height_percent")
    public float getSeparatorHeightPercent() {
        return separatorHeightPercent;
    }

    @JsonProperty("move_additional_bottom_logos")
    public boolean moveAdditionalBottomLogos() {
        return moveAdditionalBottomLogos;
    }

    @JsonProperty("show_additional_logos")
    public boolean showAdditionalLogos() {
        return showAdditionalLogos;
    }

    @JsonProperty("show_optional_bottom_image")
    public boolean showOptionalBottomImage() {
        return showOptionalBottomImage;
    }

    @JsonProperty("show_optional_top_image")
    public boolean showOptionalTopImage() {
        return showOptionalTopImage;
    }


}
