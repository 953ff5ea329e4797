// Stand-in for the Zopim chat screen base activity (library not served by the registry). It is a
// plain stand-in: no chat is loaded, so subclasses only get the hooks they override.
package com.zopim.android.sdk.prechat;

import androidx.appcompat.app.AppCompatActivity;

import com.zopim.android.sdk.api.Chat;

public class ZopimChatActivity extends AppCompatActivity {

    /**
     * Called when the chat session ends.
     */
    public void onChatEnded() {
    }

    /**
     * Called once the chat session is ready.
     */
    public void onChatLoaded(Chat chat) {
    }
}
