/*
 * Prepares the app for push messages by creating one notification channel, under
 * DEFAULT_CHANNEL_ID, named after the app.
 */
package via.rider.util.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;

/**
 * Prepares the app for push messages: creates the notification channel they are posted on.
 */
public class PushHelper {

    /**
     * Notifications must be posted with this id to appear on the channel created here.
     */
    public static final String DEFAULT_CHANNEL_ID = "default";

    private static PushHelper instance;

    public static synchronized PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    public void initialize() {
        // Channels exist only from Android 8.0 (API 26); older versions need no setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = ViaRiderApplication.getInstance();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup means repeated calls create the channel only once.
            if (notificationManager != null && notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
