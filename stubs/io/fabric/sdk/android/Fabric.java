// Stand-in for Fabric, the kit loader Crashlytics starts through (library not served by the
// registry). It is a plain stand-in: no kit is started.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
