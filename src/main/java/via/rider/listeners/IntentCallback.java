package via.rider.listeners;

import android.content.Intent;

/**
 * Receives an intent once it is built, to start it.
 */
public interface IntentCallback {

    /**
     * Called with the built intent, ready to start.
     */
    void onIntentReady(Intent intent);
}
