// Stand-in for the Zopim floating chat widget service (library not served by the registry). The
// stand-in has no widget, so disabling it does nothing.
package com.zopim.android.sdk.widget;

public final class ChatWidgetService {

    private ChatWidgetService() {
    }

    public static void disable() {
    }
}
