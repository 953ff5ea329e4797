// Stand-in for a Zopim chat session (library not served by the registry). It is a plain stand-in:
// there is no connection to end.
package com.zopim.android.sdk.api;

public class Chat {

    public void endChat() {
    }

    public void disconnect() {
    }
}
