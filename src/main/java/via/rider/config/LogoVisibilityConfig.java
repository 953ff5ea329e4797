package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Immutable. Jackson builds it through the annotated constructor, and the getters use the same
 * JSON names so the object writes back in the same form. A flag missing from the JSON becomes
 * false.
 */
public class LogoVisibilityConfig implements Serializable {
    private final boolean showLogoNearHamburger;
    private final boolean showLogoShadow;

    /**
     * Initiate LogoVisibilityConfig from given values
     *
     * @param showLogoNearHamburger boolean representing if should show logo near hamburger
     * @param showLogoShadow        boolean representing if should show logo shadow
     */
    @JsonCreator
    public LogoVisibilityConfig(@JsonProperty("show_logo_near_hamburger") boolean showLogoNearHamburger,
                                @JsonProperty("show_logo_shadow") boolean showLogoShadow) {
        this.showLogoNearHamburger = showLogoNearHamburger;
        this.showLogoShadow = showLogoShadow;
    }

    @JsonProperty("show_logo_near_hamburger")
    public boolean showLogoNearHamburger() {
        return showLogoNearHamburger;
    }

    @JsonProperty("show_logo_shadow")
    public boolean showLogoShadow() {
        return showLogoShadow;
    }
}
