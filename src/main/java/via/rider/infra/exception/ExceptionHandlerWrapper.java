/*
 * Process-wide fan-out for error reporting. Handlers are added to one shared list, and each call
 * is passed to them in the order they were added; with no handlers, every call does nothing.
 */
package via.rider.infra.exception;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards every report to all the added ExceptionHandlers.
 */
public class ExceptionHandlerWrapper {

    private static final ExceptionHandlerWrapper sInstance = new ExceptionHandlerWrapper();

    /**
     * Copy-on-write, so each loop over the handlers sees a fixed snapshot, and a handler added on
     * another thread during a report cannot break the loop.
     */
    private final List<ExceptionHandler> mHandlers = new CopyOnWriteArrayList<>();

    public static ExceptionHandlerWrapper getInstance() {
        return sInstance;
    }

    public void addListener(ExceptionHandler handler) {
        // Duplicates are not checked, so a handler added twice gets every call twice. A handler
        // added after initHandler has run is not set up until initHandler is called again.
        mHandlers.add(handler);
    }

    public void initHandler(Context context) {
        for (ExceptionHandler handler : mHandlers) {
            handler.initHandler(context);
        }
    }

    public void logException(Throwable t) {
        for (ExceptionHandler handler : mHandlers) {
            handler.logException(t);
        }
    }

    /**
     * Same as logException.
     */
    public void handle(Throwable t) {
        logException(t);
    }

    public void logMessage(String msg) {
        for (ExceptionHandler handler : mHandlers) {
            handler.logMessage(msg);
        }
    }

    public void logMessage(int priority, String tag, String msg) {
        for (ExceptionHandler handler : mHandlers) {
            handler.logMessage(priority, tag, msg);
        }
    }

    public void setUserData(String key, Object value) {
        for (ExceptionHandler handler : mHandlers) {
            handler.setUserData(key, value);
        }
    }

    public void setUserEmail(String email) {
        for (ExceptionHandler handler : mHandlers) {
            handler.setUserEmail(email);
        }
    }

    public void setUserId(String userId) {
        for (ExceptionHandler handler : mHandlers) {
            handler.setUserId(userId);
        }
    }
}
