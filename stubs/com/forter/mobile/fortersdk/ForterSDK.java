// Stand-in for the Forter fraud SDK entry point (library not served by the registry). It is a
// plain stand-in: it records nothing and sends nothing.
package com.forter.mobile.fortersdk;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.forter.mobile.fortersdk.interfaces.IForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

public final class ForterSDK implements IForterSDK {

    private static final ForterSDK INSTANCE = new ForterSDK();

    /**
     * Every callback is empty, so registering them with the Application tracks no activity
     * changes, unlike the Forter SDK's own callbacks.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ForterSDK() {
    }

    public static IForterSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application, String siteId, String deviceId) {
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    @Override
    public void trackAction(TrackType type) {
    }

    @Override
    public void trackAction(TrackType type, JSONObject data) {
    }

    @Override
    public void trackAction(TrackType type, String data) {
    }

    @Override
    public void setAccountUID(ForterAccountIDType type, String accountId) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
