/*
 * Shared base for the terms and policy click events, with one event name and the Navigation type.
 * Subclasses supply the item and callers supply the screen source.
 */
package via.rider.analytics.legal;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public abstract class TermsOfUseEvent extends RiderAnalyticsEvent {

    /**
     * Package-private, so only classes in this package can set the item. A null termsSource throws
     * NullPointerException.
     */
    TermsOfUseEvent(String item, TermsSource termsSource) {
        getParameters().put("item", item);
        getParameters().put("source", termsSource.value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "terms_of_use_policy_click";
    }

    public enum TermsSource {
        SignUp("sign_up_info"),
        SupportCenter("support_center");

        private final String value;

        TermsSource(String value) {
            this.value = value;
        }
    }
}
