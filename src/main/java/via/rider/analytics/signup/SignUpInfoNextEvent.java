/*
 * Parameterless event for advancing past the signup info step, reported with the Transaction type
 * rather than Other.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SignUpInfoNextEvent extends RiderAnalyticsEvent {

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "sign_up_info_next";
    }
}
