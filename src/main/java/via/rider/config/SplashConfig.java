/*
 * Holds the splash screen settings bound from JSON. It turns the configured layout name into a
 * layout resource id at call time, through the running application's Resources.
 */
package via.rider.config;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import dc.micro_transit.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class SplashConfig implements Serializable {
    /**
     * These fields are not final but have no setters, so they are set only by the constructor.
     */
    private String layoutName;
    private boolean showOptionalSeparator;
    private boolean hasPulsingAnimation;

    @JsonCreator
    public SplashConfig(@JsonProperty("layout_name") String layoutName,
                        @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
                        @JsonProperty("has_pulsing_animation") boolean hasPulsingAnimation) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.hasPulsingAnimation = hasPulsingAnimation;
    }

    /**
     * An empty or null layoutName falls back to the splash template layout. A non-empty name that
     * matches no layout in the app package makes getIdentifier return 0, and that 0 is returned
     * unchanged. For example, "splash_custom" returns that layout's id if it exists and 0
     * otherwise.
     */
    public int getLayoutId() {
        Resources resources = ViaRiderApplication.getInstance().getResources();
        return !TextUtils.isEmpty(layoutName)
                ? resources.getIdentifier(layoutName, "layout", ViaRiderApplication.getInstance().getPackageName())
                : R.layout.splash_template_layout;
    }

    @JsonProperty("has_pulsing_animation")
    public boolean hasPulsingAnimation() {
        return hasPulsingAnimation;
    }

    @JsonProperty("show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }
}
