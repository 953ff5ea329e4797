/*
 * Reads the reply to entering a promo code: a message, the rider account, an app link and a web
 * link, and an is_wav_code flag, with the uuid passed to BaseResponse. Each object or string left
 * out of the JSON is null here.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoCodeResponse extends BaseResponse {
    private String message;
    private RiderAccountInfo riderAccount;
    private String appLink;
    private String webLink;
    /**
     * Primitive boolean bound to is_wav_code; absent means false under Jackson's defaults, and the
     * annotation on isWavCode keeps that key when writing, where Jackson would otherwise use
     * wavCode.
     */
    private boolean wavCode;

    @JsonCreator
    public PromoCodeResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("message") String message,
                             @JsonProperty("account") RiderAccountInfo riderAccount,
                             @JsonProperty("app_link") String appLink,
                             @JsonProperty("web_link") String webLink,
                             @JsonProperty("is_wav_code") boolean wavCode) {
        super(uuid);
        this.message = message;
        this.riderAccount = riderAccount;
        this.appLink = appLink;
        this.webLink = webLink;
        this.wavCode = wavCode;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("account")
    public RiderAccountInfo getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return appLink;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return webLink;
    }

    @JsonProperty("is_wav_code")
    public boolean isWavCode() {
        return wavCode;
    }
}
