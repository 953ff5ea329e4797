/*
 * Records a completed logout with a logout_reason parameter. The reason is manual by default, auto
 * or manual when given the enum, or auth_error together with the name of the failing API call.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class LogoutSuccessEvent extends RiderAnalyticsEvent {
    public enum LogoutReason { Auto, Manual }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    public LogoutSuccessEvent() {
        this(LogoutReason.Manual);
    }

    /**
     * A null reason matches neither branch, so logout_reason is left unset.
     */
    public LogoutSuccessEvent(LogoutReason reason) {
        if (reason == LogoutReason.Auto) {
            getParameters().put("logout_reason", "auto_logout");
        } else if(reason == LogoutReason.Manual) {
            getParameters().put("logout_reason", "manual_logout");
        }
    }

    public LogoutSuccessEvent(String apiCall) {
        getParameters().put("logout_reason", "auth_error");
        getParameters().put("api_call", apiCall);
    }

    @Override
    public String getName() {
        return "logout_success";
    }
}
