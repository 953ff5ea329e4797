/*
 * Navigation event for a tap on adding a profile picture. Its source is always sign_up_info
 * because the constructor takes no arguments.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class AddProfilePicClickEvent extends RiderAnalyticsEvent {
    public AddProfilePicClickEvent() {
        getParameters().put("source", "sign_up_info");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "add_profile_pic_click";
    }
}
