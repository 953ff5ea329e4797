// Stand-in for the Forter SDK's IForterSDK interface (library not served by the registry). Only
// the calls this app makes.
package com.forter.mobile.fortersdk.interfaces;

import android.app.Application;
import android.location.Location;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

public interface IForterSDK {

    void init(Application application, String siteId, String deviceId);

    /**
     * Callbacks the application registers so the SDK sees activity changes.
     */
    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();

    void trackAction(TrackType type);

    void trackAction(TrackType type, JSONObject data);

    void trackAction(TrackType type, String data);

    void setAccountUID(ForterAccountIDType type, String accountId);

    void onLocationChanged(Location location);
}
