package via.rider.infra.frontend.timeout;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;

import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * Used to received timeout tests results that are independent in its nature,
 * so more than one test will be run for the synchronic result analyzing.
 */
public class TimeoutMonitorCoordinator {

    /**
     * Sent in the analytics event as "failed_url"; taken once from the request URL when the
     * coordinator is built.
     */
    private final String mUrl;
    private final ArrayList<BaseTimeoutMonitor> mMonitors;
    private final Throwable mOriginalThrowable;
    private final RequestFailureInvestigation mRequestFailureInvestigation;
    /**
     * May be null; then the "retry_count" key is left out of the event.
     */
    private final Integer mRetryCount;

    public TimeoutMonitorCoordinator(HttpUrl url,
                                     RequestFailureInvestigation requestFailureInvestigation,
                                     Throwable originalThrowable,
                                     @Nullable Integer retryCount) {
        mUrl = url.toString();
        mMonitors = new ArrayList<>();
        mOriginalThrowable = originalThrowable;
        mRequestFailureInvestigation = requestFailureInvestigation;
        mRetryCount = retryCount;

        // Runs from the constructor, so every monitor exists before runTimeoutTests can start any
        // of them.
        initMonitors();
    }

    private void initMonitors() {
        // Monitor of OkHttp (good ol) using its initialized clients
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp", true));
        // Test of OkHttp (good ol) with new initialized OkHttpClient
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp_new", false));
        // Test of Android's HttpUrlConnection
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorAndroidImpl("toc_android"));
        // Test of Google's Volley library
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorVolleyImpl("toc_volley"));
    }

    /**
     * Each monitor calls this when it finishes, so it runs once per monitor. Only the call that
     * sees every result set sends the event; earlier calls return without sending anything.
     */
    private void onSingleResultReady() {
        // if all results are already gathered,
        // send an analytics event with all of the result of the monitors
        for (BaseTimeoutMonitor timeoutMonitor : mMonitors) {
            if (timeoutMonitor.getResult() == null) {
                // that's not time yet
                return;
            }
        }

        // Later putAll calls overwrite earlier keys. If two monitors produce the same parameter
        // name, only the value from the last monitor in the list is kept.
        EventsLogger.logCustomProperty("timeout_monitor", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("failed_url", mUrl);
            // mOriginalThrowable must not be null here, or building the event throws.
            put("original_exception", mOriginalThrowable.toString());
            if (mRetryCount != null) {
                put("retry_count", String.valueOf(mRetryCount));
            }
            if (mRequestFailureInvestigation != null) {
                putAll(mRequestFailureInvestigation.getAnalyticsParams());
            }

            for (BaseTimeoutMonitor monitor : mMonitors) {
                // Calling getResult() without a null check is safe here because the loop above
                // already returned if any result was null.
                putAll(monitor.getResult().generateAnalyticsParams());
            }
        }});
    }

    public void runTimeoutTests() {
        BaseTimeoutMonitor.TimeoutMonitorListener monitorListener = new BaseTimeoutMonitor.TimeoutMonitorListener() {
            @Override
            public void onComplete(BaseTimeoutMonitor monitor) {
                onSingleResultReady();
            }
        };

        // All four tests start together and finish in any order, each on its own thread or queue.
        for (BaseTimeoutMonitor timeoutMonitor : mMonitors) {
            timeoutMonitor.testHttp(monitorListener);
        }
    }
}
