/*
 * Sends each log level to Android logcat through android.util.Log, with getClassName() from
 * ViaLogger as the tag. The two-argument error also passes the throwable, so logcat prints its
 * stack trace.
 */
package via.rider.infra.logging;

import android.util.Log;

/**
 * Fallback logger used before ViaLogger.init runs: writes to logcat only, under its own name.
 */
class DummyLogger extends ViaLogger {

    DummyLogger(String name) {
        super(name);
    }

    @Override
    public void debug(String text) {
        Log.d(getClassName(), text);
    }

    @Override
    public void error(String text) {
        Log.e(getClassName(), text);
    }

    @Override
    public void info(String text) {
        Log.i(getClassName(), text);
    }

    @Override
    public void verbose(String text) {
        Log.v(getClassName(), text);
    }

    @Override
    public void warning(String text) {
        Log.w(getClassName(), text);
    }

    @Override
    public void error(String text, Throwable error) {
        Log.e(getClassName(), text, error);
    }
}
