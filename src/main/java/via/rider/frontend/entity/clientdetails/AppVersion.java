/*
 * Pairs a version name and code as strings. Jackson builds it through the creator and writes it
 * back through the annotated getters as version_name and version_code.
 */
package via.rider.frontend.entity.clientdetails;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * App version name and code.
 */
public class AppVersion {
    private String versionName;
    /**
     * Kept as a String, so the code is serialized exactly as given rather than as a JSON number.
     */
    private String versionCode;

    @JsonCreator
    public AppVersion(@JsonProperty("version_name") String versionName,
                      @JsonProperty("version_code") String versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @JsonProperty("version_name")
    public String getVersionName() {
        return versionName;
    }

    @JsonProperty("version_code")
    public String getVersionCode() {
        return versionCode;
    }
}
