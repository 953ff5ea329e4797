/*
 * Event for the rider info signup step, with one parameter, is_deeplink, telling whether the flow
 * was entered through a deep link.
 */
package via.rider.analytics.signup;

import com.mparticle.MParticle;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SignUpRiderInfoEvent extends RiderAnalyticsEvent {

    public SignUpRiderInfoEvent(boolean isDeeplink) {
        getParameters().put("is_deeplink", ParamValueMapper.toYesNo(isDeeplink));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "sign_up_rider_info";
    }
}
