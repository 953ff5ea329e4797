package via.rider.frontend.model.splash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Splash-screen data of the rider configuration, stored as it came; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashMetaData {
}
