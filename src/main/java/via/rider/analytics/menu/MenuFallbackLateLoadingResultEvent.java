/*
 * Reports an Other-type analytics event named menu_fallback_late_loading_result. The caller's
 * result string is stored unchanged under the result key.
 */
package via.rider.analytics.menu;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class MenuFallbackLateLoadingResultEvent extends RiderAnalyticsEvent {

    public MenuFallbackLateLoadingResultEvent(String result) {
        getParameters().put("result", result);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_fallback_late_loading_result";
    }
}
