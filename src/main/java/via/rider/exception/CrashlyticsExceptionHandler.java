/*
 * Routes the app's error reporting through Crashlytics: initHandler starts the Fabric kit and tags
 * the session with the device model, and the other methods forward exceptions, breadcrumb messages
 * and user identity to it. Every forwarding call is gated by isCrashlyticsEnabled, which currently
 * returns true, so each call reaches Crashlytics. logException also writes a warning to the local
 * log before that gate.
 */
package via.rider.exception;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import via.rider.infra.exception.ExceptionHandler;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DeviceInfoProvider;

public class CrashlyticsExceptionHandler implements ExceptionHandler {

    protected static final ViaLogger logger = ViaLogger.getLogger(CrashlyticsExceptionHandler.class);

    @Override
    public void initHandler(Context context) {
        if (isCrashlyticsEnabled()) {
            Fabric.with(context, new Crashlytics());
            Crashlytics.setUserName(DeviceInfoProvider.getDeviceModel());
        }
    }

    @Override
    public void logException(Throwable t) {
        logger.warning(String.format("%s: %s", t.getClass().getName(), t.getMessage()));
        if (isCrashlyticsEnabled()) {
            Crashlytics.logException(t);
        }
    }

    @Override
    public void logMessage(String msg) {
        if (isCrashlyticsEnabled()) {
            Crashlytics.log(msg);
        }
    }

    @Override
    public void setUserData(String key, Object value) {
        if (isCrashlyticsEnabled()) {
            // Only Long and String values are stored as custom keys; any other type, including
            // Integer, throws UnsupportedUserDataTypeException, so pass 5L rather than 5.
            if (value instanceof Long) {
                Crashlytics.setLong(key, (long)value);
            } else if (value instanceof String) {
                Crashlytics.setString(key, (String)value);
            } else {
                throw new UnsupportedUserDataTypeException(value.getClass());
            }
        }
    }

    @Override
    public void setUserEmail(String email) {
        if (isCrashlyticsEnabled()) {
            Crashlytics.setUserEmail(email);
        }
    }

    @Override
    public void setUserId(String userId) {
        if (isCrashlyticsEnabled()) {
            Crashlytics.setUserIdentifier(userId);
        }
    }

    @Override
    public void logMessage(int priority, String tag, String msg) {
        if (isCrashlyticsEnabled()) {
            Crashlytics.log(priority, tag, msg);
        }
    }

    /**
     * This is the single switch for all reporting; returning false would leave only the local
     * warning in logException.
     */
    private boolean isCrashlyticsEnabled() {
        return true;
    }

    private class UnsupportedUserDataTypeException extends RuntimeException {

        UnsupportedUserDataTypeException(Class<?> type) {
            super("Type Case Not Implemented for " + type.getName());
        }
    }
}
