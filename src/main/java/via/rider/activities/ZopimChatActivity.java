/*
 * Chat screen built on the Zopim chat SDK activity that ends the chat when the user presses back
 * and announces chat endings on the app's event bus. The chat handed over by the SDK in
 * onChatLoaded is stored so onChatEnded can end and disconnect it before posting a
 * ZopimChatEndedEvent.
 */
package via.rider.activities;

import androidx.fragment.app.Fragment;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.MenuItemBridge;
import via.rider.eventbus.event.ZopimChatEndedEvent;
import via.rider.infra.logging.ViaLogger;

public class ZopimChatActivity extends com.zopim.android.sdk.prechat.ZopimChatActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(ZopimChatActivity.class);
    /**
     * Null until onChatLoaded; onChatEnded skips ending and disconnecting while it is null.
     */
    private Chat chat;

    @Override
    public void onBackPressed() {
        try {
            // Falls back to the default back behaviour when the chat log fragment is unavailable
            Fragment chatLogFragment = getSupportFragmentManager().findFragmentByTag(ZopimChatLogFragment.class.getName());
            // Back is sent to the chat log fragment as a simulated end_chat menu item, and the
            // default back runs only when the fragment does not consume it.
            if (!chatLogFragment.onOptionsItemSelected(new MenuItemBridge() {
                @Override
                public int getItemId() {
                    return R.id.end_chat;
                }
            })) {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onChatEnded() {
        super.onChatEnded();
        logger.error("ZopimChatActivity: onChatEnded");
        if (chat != null) {
            chat.endChat();
            chat.disconnect();
        }
        ViaRiderApplication.getInstance().getServiceComponent().post(new ZopimChatEndedEvent());
    }

    @Override
    public void onChatLoaded(Chat chat) {
        super.onChatLoaded(chat);
        logger.error("ZopimChatActivity: onChatLoaded");
        this.chat = chat;
    }
}
