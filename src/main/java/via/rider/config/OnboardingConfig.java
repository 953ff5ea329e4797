/*
 * Holds the welcome screen's settings as Jackson reads them from JSON, with getters and no
 * setters, so the values come only from deserialization. Only getLayoutId computes anything: it
 * turns the configured layout name into a resource id through the running application's resources.
 */
package via.rider.config;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;

/**
 * Welcome (onboarding) screen settings; the layout is chosen by resource name at runtime, like
 * the splash one.
 */
public class OnboardingConfig implements Serializable {
    /**
     * Each field is filled by Jackson from the JSON key in its annotation; a missing key leaves
     * the Java default, so booleans read false, primitive floats 0, and strings and the enum null.
     */
    @JsonProperty("layout_name")
    private String layoutName;
    @JsonProperty("show_custom_background")
    private boolean showCustomBackground;
    @JsonProperty("background_type")
    private StartupConfigs.BackgroundType backgroundType;
    @JsonProperty("background_guideline_percent")
    private float backgroundGuidelinePercent;
    @JsonProperty("background_start_color")
    private String backgroundStartColor;
    @JsonProperty("background_end_color")
    private String backgroundEndColor;
    @JsonProperty("background_bottom_start_color")
    private String backgroundBottomStartColor;
    @JsonProperty("background_bottom_end_color")
    private String backgroundBottomEndColor;
    /**
     * Percentages are read as plain floats with no range check here; an absent key gives 0.
     */
    @JsonProperty("bottom_background_guideline_percent")
    private float bottomBackgroundGuidelinePercent;
    @JsonProperty("top_section_percent")
    private float topSectionPercent;
    @JsonProperty("show_optional_separator")
    private boolean showOptionalSeparator;
    @JsonProperty("bottom_logo_tint_color")
    private String bottomLogoTintColor;
    /**
     * Boxed rather than primitive so an absent key stays null and can be told apart from an alpha
     * of 0.
     */
    @JsonProperty("bottom_logo_alpha")
    private Float bottomLogoAlpha;
    @JsonProperty("show_header")
    private boolean showHeader;
    @JsonProperty("show_subheader")
    private boolean showSubheader;

    /**
     * An empty layout_name falls back to the bundled template.
     */
    public int getLayoutId() {
        // Resources.getIdentifier looks the name up among the layout resources of the app's own
        // package and returns 0 when no layout has that name, so only a null or empty name reaches
        // the template; for example, layout_name "welcome_a" with no such layout gives 0, not the
        // template.
        Resources resources = ViaRiderApplication.getInstance().getResources();
        return !TextUtils.isEmpty(layoutName)
                ? resources.getIdentifier(layoutName, "layout", ViaRiderApplication.getInstance().getPackageName())
                : R.layout.onboarding_template_layout;
    }

    public boolean showCustomBackground() {
        return showCustomBackground;
    }

    public StartupConfigs.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public float getBackgroundGuidelinePercent() {
        return backgroundGuidelinePercent;
    }

    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }

    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    public String getBackgroundBottomStartColor() {
        return backgroundBottomStartColor;
    }

    public String getBackgroundBottomEndColor() {
        return backgroundBottomEndColor;
    }

    public float getBottomBackgroundGuidelinePercent() {
        return bottomBackgroundGuidelinePercent;
    }

    public float getTopSectionPercent() {
        return topSectionPercent;
    }

    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }

    public String getBottomLogoTintColor() {
        return bottomLogoTintColor;
    }

    /**
     * Null leaves the logo's alpha as laid out.
     */
    public Float getBottomLogoAlpha() {
        return bottomLogoAlpha;
    }

    public boolean showHeader() {
        return showHeader;
    }

    public boolean showSubheader() {
        return showSubheader;
    }
}
