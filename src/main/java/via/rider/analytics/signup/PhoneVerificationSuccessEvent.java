/*
 * Records a successful phone verification and whether it came from editing the profile or from
 * signup.
 */
package via.rider.analytics.signup;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;
import via.rider.model.VerificationFlow;

public class PhoneVerificationSuccessEvent extends RiderAnalyticsEvent {
    public PhoneVerificationSuccessEvent(@Nullable VerificationFlow flow) {
        // Calling equals on the constant lets a null flow fall through to signup, as does every
        // flow other than EDIT_PROFILE.
        getParameters().put("verification_origin", VerificationFlow.EDIT_PROFILE.equals(flow) ? "edit_phone" : "signup");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "phone_verification_success";
    }
}
