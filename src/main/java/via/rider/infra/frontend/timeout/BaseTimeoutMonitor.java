package via.rider.infra.frontend.timeout;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * One timeout test over one HTTP library: testHttp runs it, and the test reports through
 * onSuccess / onFailure, which keep the result and tell the listener.
 */
abstract class BaseTimeoutMonitor {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(BaseTimeoutMonitor.class);

    /**
     * Told when a monitor has its result.
     */
    interface TimeoutMonitorListener {
        void onComplete(BaseTimeoutMonitor monitor);
    }

    /**
     * The outcome of one test, reported under the monitor's method name.
     */
    static class Result {
        private final String mMethod;
        private final boolean mSuccess;
        private final Throwable mError;

        Result(String method, boolean success, Throwable error) {
            mMethod = method;
            mSuccess = success;
            mError = error;
        }

        /**
         * e.g. "toc_okhttp" -> "success", or the failure's exception.
         */
        Map<String, String> generateAnalyticsParams() {
            Map<String, String> params = new HashMap<>();
            // A failure reported without an exception is recorded as "null".
            params.put(mMethod, mSuccess ? "success" : String.valueOf(mError));
            return params;
        }
    }

    private final String mMethod;
    /**
     * Volatile so that getResult() on another thread sees the result written by onSuccess or
     * onFailure.
     */
    private volatile Result mResult;

    BaseTimeoutMonitor(String method) {
        mMethod = method;
    }

    public abstract void testHttp(TimeoutMonitorListener monitorListener);

    /**
     * This is null until the test reports.
     */
    Result getResult() {
        return mResult;
    }

    protected void onSuccess(TimeoutMonitorListener monitorListener) {
        // The result is stored before the listener is told, so getResult() already returns it
        // inside onComplete.
        mResult = new Result(mMethod, true, null);
        monitorListener.onComplete(this);
    }

    protected void onFailure(TimeoutMonitorListener monitorListener, Throwable error) {
        mResult = new Result(mMethod, false, error);
        monitorListener.onComplete(this);
    }
}
