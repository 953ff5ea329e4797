// Stand-in for the maker's Radar SDK contract module (not served by the registry). The
// implementation is loaded by reflection and is absent from this build.
package shared.radar.api.client.contract;

import android.app.Activity;

public interface RadarSdk {

    void trackEvent(String eventName);

    void trackEventForActivity(Activity activity, String tag, String eventName);

    void trackOnce(Activity activity, String userId, String deviceId);
}
