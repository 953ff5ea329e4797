package via.rider.infra;

import android.content.Context;

/**
 * Entry point of the infra layer: keeps the application context and starts the given modules in
 * the order they are passed.
 */
public class ViaInfra {

    /**
     * Null until start runs.
     */
    private static Context sContext;

    public static void start(Context context, ViaInfraModule... modules) {
        // Keeps the application context so the static field does not hold an activity. The passed
        // context is kept only when the application context is null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (ViaInfraModule module : modules) {
            // Modules start one after another on the calling thread. A module that throws stops
            // the ones after it.
            module.start(sContext);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
