/*
 * Navigation event for a tap on the already-have-an-account link. Its source is always
 * sign_up_info because the constructor takes no arguments.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class AlreadyHaveAccountClickEvent extends RiderAnalyticsEvent {
    public AlreadyHaveAccountClickEvent() {
        getParameters().put("source", "sign_up_info");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "already_have_account_click";
    }
}
