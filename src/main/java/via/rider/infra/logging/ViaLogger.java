/*
 * Provides a pluggable logging front end. init stores a concrete ViaLogger subclass and a prefix
 * in static fields, and getLogger reflectively builds an instance of that subclass per caller
 * class through its String constructor. Each instance keeps the caller's simple class name and an
 * SLF4J logger named by the full class name. FileLogger writes every level only to SLF4J, while
 * FullLogger also writes to Android logcat in 2048-character chunks. init must run before
 * getLogger, or callers receive a DummyLogger.
 */
package via.rider.infra.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import via.rider.infra.interfaces.ActionCallback;

public abstract class ViaLogger {

    private static Class mViaLoggerClass;
    private static String mPrefix;
    private String mClassName;
    private Logger mFileLogger;

    public ViaLogger(String fullClassName) {
        // Keeps the part after the last dot, so "a.b.Foo" gives "Foo". A name without a dot stays
        // whole, because lastIndexOf returns -1 and substring starts at 0.
        mClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
        mFileLogger = LoggerFactory.getLogger(fullClassName);
    }

    /**
     * Starts from a DummyLogger, so a failed lookup still returns a usable logger. This covers a
     * null class before init and a subclass without a String constructor. setAccessible lets the
     * private FullLogger constructor be used.
     */
    public static ViaLogger getLogger(Class currClass) {
        ViaLogger result = new DummyLogger(DummyLogger.class.getSimpleName());
        try {
            Constructor ctor = mViaLoggerClass.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
            result = (ViaLogger) ctor.newInstance(currClass.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public abstract void debug(String text);

    public abstract void error(String text);

    public abstract void info(String text);

    public abstract void verbose(String text);

    public abstract void warning(String text);

    public abstract void error(String text, Throwable error);

    /**
     * Static and unsynchronized. Later getLogger calls use the new class, and every instance reads
     * the current prefix through getPrefix.
     */
    public static void init(Class viaLoggerClass, String prefix) {
        mViaLoggerClass = viaLoggerClass;
        mPrefix = prefix;
    }

    protected String getClassName() {
        return mClassName;
    }

    protected Logger getFileLogger() {
        return mFileLogger;
    }

    String getPrefix() {
        return mPrefix;
    }

    /**
     * Will leave the FULL logging only to file.
     */
    public static class FileLogger extends ViaLogger {
        public FileLogger(String name) {
            super(name);
        }

        @Override
        public void debug(String text) {
            getFileLogger().debug(getClassName() + " " + text);
        }

        @Override
        public void error(String text) {
            getFileLogger().error(getClassName() + " " + text);
        }

        @Override
        public void info(String text) {
            getFileLogger().info(getClassName() + " " + text);
        }

        @Override
        public void verbose(String text) {
            // SLF4J has no verbose level, so verbose maps to trace.
            getFileLogger().trace(getClassName() + " " + text);
        }

        @Override
        public void warning(String text) {
            getFileLogger().warn(getClassName() + " " + text);
        }

        @Override
        public void error(String text, Throwable error) {
            // The stack trace is flattened into the message text instead of being passed to SLF4J
            // as a throwable.
            getFileLogger().error(getClassName() + " " + text + "\n" +
                    Log.getStackTraceString(error));
        }
    }
    
    /**
     * Full logging will write to both the file and the logcat messages.
     */
    public static class FullLogger extends ViaLogger {

        private FullLogger(String name) {
            super(name);
        }

        private String getThread() {
            return Thread.currentThread().getName();
        }

        /**
         * Example: 5000 characters give chunks starting at 0, 2048 and 4096, with lengths 2048,
         * 2048 and 904. Only the first chunk gets the thread name in its tag and the prefix in its
         * message. Empty text produces no logcat call.
         */
        private void logInChunks(String text, @NonNull ActionCallback<LogMessage> callback) {
            for (int i = 0; i < text.length(); i += 2048) {
                String tag = i == 0 ? getClassName() + ": " + getThread() : getClassName();
                String prefix = i == 0 ? getPrefix() : "";
                callback.call(new LogMessage(tag, prefix + text.substring(i, Math.min(text.length(), i + 2048))));
            }
        }

        @Override
        public void debug(String text) {
            logInChunks(text, m -> Log.d(m.tag, m.message));
            // The file logger always receives the whole text as one entry, regardless of chunking.
            getFileLogger().debug(getClassName() + " " + text);
        }

        @Override
        public void error(String text) {
            logInChunks(text, m -> Log.e(m.tag, m.message));
            getFileLogger().error(getClassName() + " " + text);
        }

        @Override
        public void info(String text) {
            logInChunks(text, m -> Log.i(m.tag, m.message));
            getFileLogger().info(getClassName() + " " + text);
        }

        @Override
        public void verbose(String text) {
            logInChunks(text, m -> Log.v(m.tag, m.message));
            getFileLogger().trace(getClassName() + " " + text);
        }

        @Override
        public void warning(String text) {
            logInChunks(text, m -> Log.w(m.tag, m.message));
            getFileLogger().warn(getClassName() + " " + text);
        }

        @Override
        public void error(String text, Throwable error) {
            // The throwable is passed with every chunk, so logcat prints its stack trace once per
            // chunk.
            logInChunks(text, m -> Log.e(m.tag, m.message, error));
            getFileLogger().error(getClassName() + " " + text + "\n" +
                    Log.getStackTraceString(error));
        }
    }

    /**
     * Carries one chunk's tag and message from logInChunks to the level-specific logcat callback.
     */
    private static class LogMessage {
        String tag;
        String message;

        LogMessage(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }
    }
}
