/*
 * Records the theme state in three parameters for an event named app_theme_state, inheriting its
 * type from the base class.
 */
package via.rider.analytics.app;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class AppThemeStateEvent extends RiderAnalyticsEvent {
    public AppThemeStateEvent(boolean alreadyDownloaded, boolean shown, String version) {
        getParameters().put("theme_version", version);
        getParameters().put("theme_shown", ParamValueMapper.toYesNo(shown));
        // Unlike theme_shown, this flag is stored as the plain string true or false rather than
        // through toYesNo.
        getParameters().put("theme_already_downloaded", String.valueOf(alreadyDownloaded));
    }

    @Override
    public String getName() {
        return "app_theme_state";
    }
}
