/*
 * Routes incoming Firebase pushes between Leanplum and the Zopim chat SDK. Messages whose data
 * carry an lp_message key get their _lpx action JSON rewritten to mark an app launch from a push,
 * then go to the Leanplum base class; all others take the chat path, which, when a chat account
 * key is stored, posts a notification for MESSAGE pushes and forwards every push to the chat API.
 * New tokens reach Leanplum through the base class, are saved in CredentialsRepository and, given
 * an account key, are set on the chat SDK.
 */
package via.rider.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;
import com.mparticle.MParticle;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.PushData;

import dc.micro_transit.R;

import java.util.Map;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.activities.DeeplinkingActivity;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CredentialsRepository;

public class ViaFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaFirebaseMessagingService.class);

    /**
     * Built when the service instance is created, from the application singleton; the chat path
     * reads the account key from it.
     */
    private CredentialsRepository credentialsRepository =
            new CredentialsRepository(ViaRiderApplication.getInstance());

    private void handleZopimMessage(@Nullable RemoteMessage message) {
        // A null message or an empty account key skips the chat SDK entirely and only logs the
        // stored key.
        if (message != null && !TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey())) {
            PushData zopimNotificationData = PushData.getChatNotification(message.getData());

            logger.debug("MessagingService: message received, type = " +
                    zopimNotificationData.getType().name());

            // Only MESSAGE pushes raise a visible notification; every type, MESSAGE included, is
            // still passed to ZopimChatApi below.
            switch (zopimNotificationData.getType()) {
                case MESSAGE:
                    showZopimNotification(zopimNotificationData);
                    break;
                default:
                    break;
            }
            ZopimChatApi.onMessageReceived(zopimNotificationData);
        } else {
            logger.error("MessagingService: unable to process ZD message, account key = " +
                    credentialsRepository.getZopimChatAccountKey());
        }
    }

    private void logLiveSupportChatMessage() {
        EventsLogger.logCustomProperty("live_support_chat_agent_message",
                "rider_in_chat", "No", MParticle.EventType.Other);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        logger.debug("MessagingService, message received ");

        // Messages with an lp_message data key take the Leanplum branch; the false fallback sends
        // anything else to the chat branch.
        if (ObjectUtils.resolveOrElse(() -> remoteMessage.getData().containsKey("lp_message"),false)) {
            logger.debug("MessagingService, LP message received");
            Map<String, String> messageData = remoteMessage.getData();
            if (messageData.containsKey("_lpx")) {
                // _lpx carries the push action as a JSON object; it is edited and written back as
                // a string into the same map before the base class runs.
                String st = messageData.get("_lpx");
                if (st != null) {
                    try {
                        JSONObject pnjsonObject = new JSONObject(st);
                        if (st.contains("Open URL")) {
                            Uri url = Uri.parse(pnjsonObject.getString("URL"));
                            url = url.buildUpon()
                                    .appendQueryParameter("app_launch_from_push_notification",
                                            String.valueOf(true)).build();
                            pnjsonObject.put("URL", url.toString());
                            messageData.put("_lpx", pnjsonObject.toString());
                        } else if (pnjsonObject.length() == 1) { // No Action information
                            pnjsonObject.put("__name__", "Open URL");
                            getString(R.string.string_app_scheme);
                            pnjsonObject.put("URL", getString(R.string.string_app_scheme)
                                    + "://default?app_launch_from_push_notification=true");
                            messageData.put("_lpx", pnjsonObject.toString());
                        }
                    } catch (Exception exc) {
                        // A parse failure, including a missing URL key, is only logged; the
                        // message still reaches the base class with _lpx unchanged.
                        logger.error("Failed to parse message", exc);
                    }
                }
            }
            // Must come after the _lpx edits so Leanplum handles the rewritten action.
            super.onMessageReceived(remoteMessage);
        } else {
            // Throwable is caught so a chat SDK failure is logged and sent to Crashlytics instead
            // of escaping the receiver.
            try {
                logger.debug("MessagingService, ZD message received");
                handleZopimMessage(remoteMessage);
            } catch (Throwable t) {
                logger.error("MessagingService, can't send message to ZD SDK", t);
                Crashlytics.logException(t);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Base class call comes first so Leanplum gets the token regardless of the chat steps
        // below.
        super.onNewToken(token);

        logger.debug("MessagingService: new token = " + token);

        CredentialsRepository credentialsRepository = new CredentialsRepository(getApplicationContext());

        // Saved before the account-key check, so the token is stored even when the chat SDK is not
        // given it.
        credentialsRepository.setZopimChatPushToken(token);

        try {
            if (!TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey())) {
                ZopimChat.setPushToken(token);
            } else {
                logger.error("MessagingService: can not set token to ZD, account key is empty");
            }
        } catch (Throwable t) {
            logger.error("MessagingService: can't set new token = " + token, t);
            Crashlytics.logException(t);
        }
    }

    private void showZopimNotification(PushData zopimNotificationData) {
        logger.debug("MessagingService, show ZD notification");

        // The channel must exist before posting on Android 8 and later, where a notification on a
        // missing channel is not shown.
        createZopimNotificationChannel();
        postZopimNotification(zopimNotificationData);
        logLiveSupportChatMessage();
    }

    private void createZopimNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; below it nothing is created and the
        // builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = notificationManager.getNotificationChannel(
                    "dc.micro_transit.zopim.chat.channel");

            // Looked up first so the channel is created only once; later calls reuse it with any
            // settings the user changed.
            if (channel == null) {
                logger.debug("MessagingService, create ZD notification channel");
                channel = new NotificationChannel(
                        "dc.micro_transit.zopim.chat.channel",
                        getString(via.rider.infra.R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void postZopimNotification(PushData zopimNotificationData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "dc.micro_transit.zopim.chat.channel")
                .setSmallIcon(R.drawable.ic_via_logo_white)
                .setContentTitle(zopimNotificationData.getAuthor())
                .setContentText(zopimNotificationData.getMessage())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory("msg")
                .setAutoCancel(true)
                .setContentIntent(createChatPendingIntent());

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 128 means each new chat notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(128, builder.build());
    }

    private PendingIntent createChatPendingIntent() {
        // Opens DeeplinkingActivity with page set to zopim_chat_page and the push-launch flag;
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching pending intent.
        final Intent mainActivityIntent = new Intent(this, DeeplinkingActivity.class);
        mainActivityIntent.putExtra(
                "page",
                "zopim_chat_page");
        mainActivityIntent.putExtra(
                "APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", true);

        // The request code comes from the intent with its extras, so the chat page does not get a
        // push's pending intent (same activity) with that push's page.
        return PendingIntent.getActivity(this, mainActivityIntent.toUri(0).hashCode(), mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
