/*
 * Reports the navigation analytics event prescheduler_type_selector. The caller's prebook type is
 * stored unchanged under prebook_type, the only parameter set here.
 */
package via.rider.analytics.map.prebook;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class PreschedulerTypeSelectorEvent extends RiderAnalyticsEvent {

    public PreschedulerTypeSelectorEvent(String prebookType) {
        getParameters().put("prebook_type", prebookType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "prescheduler_type_selector";
    }
}
