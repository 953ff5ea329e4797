/*
 * Records a failed rider info signup step, using the frontend error text from the API error as
 * error_message.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;
import via.rider.infra.frontend.error.APIError;

public class SignupRiderInfoFailureEvent extends RiderAnalyticsEvent {

    public SignupRiderInfoFailureEvent(APIError error) {
        // A null error throws here.
        getParameters().put("error_message", error.getFrontendError());
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "signup_rider_info_failure";
    }
}
