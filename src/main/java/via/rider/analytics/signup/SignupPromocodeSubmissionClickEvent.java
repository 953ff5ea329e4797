/*
 * Records a promo code submission during signup, sending the entered code itself as promocode_id.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SignupPromocodeSubmissionClickEvent extends RiderAnalyticsEvent {
    public SignupPromocodeSubmissionClickEvent(String promocodeValue) {
        // A null code is stored as a null value in the map.
        getParameters().put("promocode_id", promocodeValue);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "signup_promocode_submission_click";
    }
}
