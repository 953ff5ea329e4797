package via.rider.infra.logging;

import android.content.Context;

import via.rider.infra.ViaInfraModule;

/**
 * Chooses the ViaLogger implementation (and the prefix of its messages) used by every logger
 * fetched after the module starts.
 */
public class ViaLoggingModule extends ViaInfraModule {

    private final Class mLoggerClass;
    private final String mPrefix;

    /**
     * Nothing here checks that loggerClass is a ViaLogger subtype; ViaLogger.init receives it as
     * given.
     */
    public ViaLoggingModule(Class loggerClass, String prefix) {
        mLoggerClass = loggerClass;
        mPrefix = prefix;
    }

    @Override
    protected void start(Context context) {
        ViaLogger.init(mLoggerClass, mPrefix);
    }
}
