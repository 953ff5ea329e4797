/*
 * Immutable holder for four legal and help link strings read from JSON. The @JsonCreator
 * constructor takes each value from its snake_case key, and each getter writes it back under the
 * same key, so serializing and then reading the object again keeps all four.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LegalLinks implements Serializable {

    private final String privacyPolicyLink;
    private final String faqLink;
    private final String subscriptionTermsOfUseLink;
    private final String termsOfUseLink;


    /**
     * A key absent from the input leaves its parameter null, and no getter substitutes a default.
     */
    @JsonCreator
    public LegalLinks(@JsonProperty("privacy_policy_link") String mPrivacyPolicyLink,
                      @JsonProperty("faq_link") String mFaqLink,
                      @JsonProperty("subscription_terms_of_use_link") String mSubscriptionTermsOfUseLink,
                      @JsonProperty("terms_of_use_link") String mTermsOfUseLink) {
        this.privacyPolicyLink = mPrivacyPolicyLink;
        this.faqLink = mFaqLink;
        this.subscriptionTermsOfUseLink = mSubscriptionTermsOfUseLink;
        this.termsOfUseLink = mTermsOfUseLink;
    }

    @JsonProperty("faq_link")
    public String getFaqLink() {
        return faqLink;
    }

    @JsonProperty("privacy_policy_link")
    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    @JsonProperty("subscription_terms_of_use_link")
    public String getSubscriptionTermsOfUseLink() {
        return subscriptionTermsOfUseLink;
    }

    @JsonProperty("terms_of_use_link")
    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }
}
