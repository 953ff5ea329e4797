/*
 * Builds the analytics event sent when the app launches, reading two boolean extras from the
 * launch intent to tell whether the launch came from a push notification or an external deep link.
 * The constructor folds those flags and the logged-in state into the base class's parameter map.
 * The event is named App launched and has the Other type.
 */
package via.rider.analytics.app;

import android.content.Intent;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class AppLaunchedEvent extends RiderAnalyticsEvent {
    public AppLaunchedEvent(boolean isActiveAccount, Intent intent) {
        // Both flags stay false when the intent is null or lacks the extra.
        boolean appLaunchFromPushNotification = false;
        boolean appLaunchFromDeepLink = false;

        if (intent != null) {
            if (intent.hasExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA")) {
                appLaunchFromPushNotification = intent.getBooleanExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", false);
            }

            if (intent.hasExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA")) {
                appLaunchFromDeepLink = intent.getBooleanExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA", false);
            }
        }
        // Push takes precedence over deep link, so if both extras are true the source is push. If
        // neither is true, source stays null and is stored as a null value.
        String source = null;
        if (appLaunchFromPushNotification) {
            source = "push";
        } else if (appLaunchFromDeepLink) {
            source = "external_source";
        }

        HashMap<String, String> parameters = getParameters();
        parameters.put("is_logged_in", ParamValueMapper.toYesNo(isActiveAccount));
        parameters.put("source", source);
        parameters.put("is_deeplink", ParamValueMapper.toYesNo(appLaunchFromDeepLink));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "App launched";
    }
}
