/*
 * Holds the sharing options the server offers: referral share contents, in-ride share contents,
 * pages to follow, and a nested group of config strings. The three text getters read through the
 * nested SharingConfigStrings object rather than from fields of their own, so all of them depend
 * on config_strings having been present. The list getters are marked nullable and return whatever
 * list was parsed, or null.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.share.PageInfo;
import via.rider.frontend.share.ShareContent2;
import via.rider.infra.frontend.response.BaseResponse;

public class SharingOptionsResponse extends BaseResponse {
    @JsonProperty("config_strings")
    private final SharingConfigStrings configStrings;
    @JsonProperty("sharing_referrals_options")
    private List<ShareContent2> referralSharingOptions;
    @JsonProperty("sharing_in_ride_options")
    private List<ShareContent2> inRideSharingOptions;
    @JsonProperty("follow_us_options")
    private List<PageInfo> followUsOptions;

    @JsonCreator
    public SharingOptionsResponse(@JsonProperty("uuid") String requestUuid,
                                  @JsonProperty("config_strings") SharingConfigStrings configStrings,
                                  @JsonProperty("sharing_referrals_options") List<ShareContent2> referralSharingOptions,
                                  @JsonProperty("sharing_in_ride_options") List<ShareContent2> inRideSharingOptions,
                                  @JsonProperty("follow_us_options") List<PageInfo> followUsPageInfo) {
        super(requestUuid);
        this.configStrings = configStrings;
        this.referralSharingOptions = referralSharingOptions;
        this.inRideSharingOptions = inRideSharingOptions;
        this.followUsOptions = followUsPageInfo;
    }

    /**
     * Throws NullPointerException when the reply lacked config_strings, because configStrings is
     * then null. The same holds for getPromoCode and getShareMessage.
     */
    public String getDisclaimerText() {
        return configStrings.disclaimerText;
    }

    @Nullable
    @JsonProperty("follow_us_options")
    public List<PageInfo> getFollowUsOptions() {
        return followUsOptions;
    }

    @Nullable
    @JsonProperty("sharing_in_ride_options")
    public List<ShareContent2> getInRideSharingOptions() {
        return inRideSharingOptions;
    }

    /**
     * Returns the referral_code string under the name promo code. No other change is made to the
     * value.
     */
    public String getPromoCode() {
        return configStrings.referralCode;
    }

    @Nullable
    @JsonProperty("sharing_referrals_options")
    public List<ShareContent2> getReferralSharingOptions() {
        return referralSharingOptions;
    }

    public String getShareMessage() {
        return configStrings.shareMessage;
    }

    /**
     * A package-private nested type that gives the shape of the config_strings object. Its private
     * fields are read directly by the enclosing class, which Java allows for nested classes.
     */
    static class SharingConfigStrings {
        @JsonProperty("disclaimer_text")
        private final String disclaimerText;
        @JsonProperty("share_message")
        private final String shareMessage;
        @JsonProperty("referral_code")
        private final String referralCode;

        @JsonCreator
        SharingConfigStrings(@JsonProperty("disclaimer_text") String disclaimerText,
                             @JsonProperty("share_message") String shareMessage,
                             @JsonProperty("referral_code") String referralCode) {

            this.disclaimerText = disclaimerText;
            this.shareMessage = shareMessage;
            this.referralCode = referralCode;
        }
    }
}
