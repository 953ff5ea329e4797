// Stand-in for the Zopim chat SDK's push entry point (library not served by the registry). It is a
// plain stand-in: received pushes are not forwarded anywhere.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.PushData;

public final class ZopimChatApi {

    private ZopimChatApi() {
    }

    public static void onMessageReceived(PushData pushData) {
    }
}
