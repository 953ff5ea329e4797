/*
 * Reports an Other-type analytics event for a failed menu icon download. The retry number is sent
 * as a decimal string, so 2 becomes "2", and the icon URL is stored as given.
 */
package via.rider.analytics.menu;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class MenuIconDownloadFailEvent extends RiderAnalyticsEvent {
    public MenuIconDownloadFailEvent(int retryNum, String iconUrl) {
        getParameters().put("retry_num", String.valueOf(retryNum));
        getParameters().put("icon_url", iconUrl);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_icon_download_fail";
    }
}
