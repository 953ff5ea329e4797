/*
 * Invokes a UI callback on the calling thread, switching on the build's application id; each shown
 * branch runs it immediately, before runCallback returns.
 */
package via.rider.fragments;

import dc.micro_transit.BuildConfig;

import via.rider.infra.logging.ViaLogger;

public class UiRunner {
    protected static final ViaLogger logger = ViaLogger.getLogger(UiRunner.class);

    interface Callback {
        void run();
    }

    // Every build runs the callback directly.
    static void runCallback(Callback callback) {
        switch (BuildConfig.APPLICATION_ID) {
            case "dc.micro_transit":
                callback.run();
                break;
            default:
                callback.run();
                break;
        }

    }
}
