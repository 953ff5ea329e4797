/*
 * Reads a page address and its title, plus a redirect address and a web-view type, all as plain
 * strings; the constructor passes the uuid to BaseResponse and keeps the rest unchanged. Nothing
 * here checks that any value is a well-formed URL, and a missing key leaves its field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * A web page to open for payment or verification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentUrl extends BaseResponse {
    private String url;
    private String title;
    private String successRedirectUrl;
    private String webViewType;

    @JsonCreator
    public PaymentUrl(@JsonProperty("uuid") String uuid,
                      @JsonProperty("url") String url,
                      @JsonProperty("title") String title,
                      @JsonProperty("success_redirect_url") String successRedirectUrl,
                      @JsonProperty("web_view_type") String webViewType) {
        super(uuid);
        this.url = url;
        this.title = title;
        this.successRedirectUrl = successRedirectUrl;
        this.webViewType = webViewType;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("success_redirect_url")
    public String getSuccessRedirectUrl() {
        return successRedirectUrl;
    }

    /**
     * webViewType stays a raw string; no mapping to a fixed set of values happens in this class.
     */
    @JsonProperty("web_view_type")
    public String getWebViewType() {
        return webViewType;
    }
}
