/*
 * Records the outcome of entering a verification code: success or fail, whether the rider
 * triggered it, the flow it belongs to, and the code entered.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.infra.analytics.RiderAnalyticsEvent;
import via.rider.model.VerificationFlow;

public class SmsVerificationCodeResultEvent extends RiderAnalyticsEvent {
    public SmsVerificationCodeResultEvent(boolean success, boolean triggerdByRider, VerificationFlow flow,
                                          String codeEntered) {
        getParameters().put("triggered_by_rider", ParamValueMapper.toYesNo(triggerdByRider));
        getParameters().put("result", success ? "success" : "fail");
        getParameters().put("verification_origin", verificationOrigin(flow));
        getParameters().put("code_entered", codeEntered);
    }

    /**
     * Maps the flow to an origin label: CREATE_PROFILE gives signup, EDIT_PROFILE gives edit, and
     * any other flow or null gives N/A. These labels differ from PhoneVerificationSuccessEvent,
     * which reports edit_phone for the edit flow.
     */
    private String verificationOrigin(VerificationFlow flow) {
        if (flow == VerificationFlow.CREATE_PROFILE) {
            return "signup";
        } else if (flow == VerificationFlow.EDIT_PROFILE) {
            return "edit";
        } else {
            return "N/A";
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "sms_verification_code_result";
    }
}
