/*
 * Read-only result built from JSON through the annotated constructor, holding a success flag and
 * an optional WebViewState.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.verification.WebViewState;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Result of a phone verification step; serializable so it can travel in an intent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerificationResponse extends BaseResponse implements Serializable {
    private boolean success;
    private WebViewState webViewState;

    /**
     * A missing success key reads as false and a missing web_view_state as null. Writing this
     * object with Java serialization also needs WebViewState to be serializable, or the write
     * fails.
     */
    @JsonCreator
    public VerificationResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("success") boolean success,
                                @JsonProperty("web_view_state") WebViewState webViewState) {
        super(uuid);
        this.success = success;
        this.webViewState = webViewState;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("web_view_state")
    public WebViewState getWebViewState() {
        return webViewState;
    }
}
