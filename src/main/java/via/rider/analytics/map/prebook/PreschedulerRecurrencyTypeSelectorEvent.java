/*
 * Reports the navigation analytics event prescheduler_recurrency_type_selector. The given prebook
 * type is stored unchanged under prebook_type, the only parameter this constructor sets.
 */
package via.rider.analytics.map.prebook;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class PreschedulerRecurrencyTypeSelectorEvent extends RiderAnalyticsEvent {

    public PreschedulerRecurrencyTypeSelectorEvent(String prebookType) {
        getParameters().put("prebook_type", prebookType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "prescheduler_recurrency_type_selector";
    }
}
