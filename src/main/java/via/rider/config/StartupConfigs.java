/*
 * Groups the startup configuration under three JSON keys: common, splash and onboarding. Jackson
 * builds each nested object through that type's own creator and passes it to this constructor. A
 * missing key leaves the matching getter returning null.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class StartupConfigs implements Serializable {
    private final HomeLayoutConfig commonConfigs;
    private final SplashConfig splashConfigs;
    private final OnboardingConfig onboardingConfigs;

    @JsonCreator
    public StartupConfigs(@JsonProperty("common") HomeLayoutConfig commonConfigs,
                          @JsonProperty("splash") SplashConfig splashConfigs,
                          @JsonProperty("onboarding") OnboardingConfig onboardingConfigs) {
        this.commonConfigs = commonConfigs;
        this.splashConfigs = splashConfigs;
        this.onboardingConfigs = onboardingConfigs;
    }

    @JsonProperty("common")
    public HomeLayoutConfig getCommonConfigs() {
        return commonConfigs;
    }

    @JsonProperty("onboarding")
    public OnboardingConfig getOnboardingConfigs() {
        return onboardingConfigs;
    }

    @JsonProperty("splash")
    public SplashConfig getSplashConfigs() {
        return splashConfigs;
    }

    /**
     * Lists four kinds of background. With default settings, Jackson maps a JSON string to a
     * constant only when it matches the constant name exactly.
     */
    public enum BackgroundType {
        GRADIENT,
        SOLID_COLOR,
        TWO_SOLID_COLORS,
        IMAGE
    }
}
