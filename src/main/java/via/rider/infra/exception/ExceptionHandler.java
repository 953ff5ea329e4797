/*
 * Contract of one error reporter: set it up with a context, then send it exceptions, log lines and
 * user details.
 */
package via.rider.infra.exception;

import android.content.Context;

/**
 * A crash/error reporter that ExceptionHandlerWrapper forwards to.
 */
public interface ExceptionHandler {

    void initHandler(Context context);

    void logException(Throwable t);

    void logMessage(String msg);

    void logMessage(int priority, String tag, String msg);

    void setUserData(String key, Object value);

    void setUserEmail(String email);

    void setUserId(String userId);
}
