/*
 * Share texts and a link that Jackson reads directly into private fields. There are no setters or
 * constructors, so each getter returns null for a key missing from the input.
 */
package via.rider.frontend.share;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareContent {

    @JsonProperty("share_via_email_body")
    private String mEmailBody;

    @JsonProperty("share_via_email_subject")
    private String mEmailSubject;

    @JsonProperty("share_on_facebook_with_promo_code")
    private String mFacebookWithPromoCode;

    @JsonProperty("share_msg")
    private String mShareMessage;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("url")
    private String mUrl;

    public String getEmailBody() {
        return mEmailBody;
    }

    public String getEmailSubject() {
        return mEmailSubject;
    }

    public String getFacebookWithPromoCode() {
        return mFacebookWithPromoCode;
    }

    public String getShareMessage() {
        return mShareMessage;
    }

    /**
     * Reads the "url" key despite the getter's different name.
     */
    public String getShareUrl() {
        return mUrl;
    }

    public String getType() {
        return mType;
    }
}
