/*
 * Records a request for a verification code with three parameters: whether the user asked for it,
 * the delivery channel, and the origin passed in by the caller.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class RequestSmsVerificationCodeEvent extends RiderAnalyticsEvent {
    public RequestSmsVerificationCodeEvent(boolean triggeredByUser, CommunicationMethod method, String verificationOrigin) {
        getParameters().put("triggered_by_user", ParamValueMapper.toYesNo(triggeredByUser));
        // Only SMS maps to sms; any other method, including null, is reported as call.
        getParameters().put("verification_type", CommunicationMethod.SMS.equals(method) ? "sms" : "call");
        getParameters().put("verification_origin", verificationOrigin);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "request_sms_verification_code";
    }
}
