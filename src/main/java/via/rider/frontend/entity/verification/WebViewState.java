/*
 * Holds two strings, env and stage, read and written under the same JSON keys. Unknown keys are
 * skipped, and Serializable lets it be stored or passed with Java serialization. Either string is
 * null when its key is absent.
 */
package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebViewState implements Serializable {
    private String env;
    private String stage;

    @JsonCreator
    public WebViewState(@JsonProperty("env") String env,
                        @JsonProperty("stage") String stage) {
        this.env = env;
        this.stage = stage;
    }

    @JsonProperty("env")
    public String getEnv() {
        return env;
    }

    @JsonProperty("stage")
    public String getStage() {
        return stage;
    }
}
