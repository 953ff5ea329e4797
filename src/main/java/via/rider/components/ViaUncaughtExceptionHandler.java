package via.rider.components;

import androidx.annotation.NonNull;

import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;

/**
 * Default handler for uncaught exceptions: logs the crash, reports it through the
 * ExceptionHandlerWrapper, then hands it on to the handler that was the default before this one
 * was created.
 */
public class ViaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaUncaughtExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler previousHandler;

    public ViaUncaughtExceptionHandler() {
        // Captured at construction, so each instance hands on to whatever was the default when it
        // was built.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
        // Logged locally first, so the crash is in the log even if reporting fails.
        ExceptionHandlerWrapper.getInstance().logException(throwable);
        // With no earlier handler, nothing runs after the report.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
