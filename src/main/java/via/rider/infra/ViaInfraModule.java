package via.rider.infra;

import android.content.Context;

/**
 * A part of the infra layer (logging, network, analytics) that ViaInfra starts with the
 * application context.
 */
public abstract class ViaInfraModule {

    /**
     * Called once for each start call that lists this module, always with the kept context.
     */
    protected abstract void start(Context context);
}
