/*
 * Styles push notifications delivered through Leanplum and chooses what a tap opens. The
 * compat-builder and platform-builder customize overloads apply the same steps: default sound, app
 * icon and primary color, the optional push_title, then a content intent. A payload with type
 * "rate" and a ride_id opens the rate-ride page. Otherwise a non-empty page key opens that page
 * with any promo code or subscription id, and without one no content intent is set here. Every
 * intent targets DeeplinkingActivity and is wrapped by wrapPendingIntent.
 */
package via.rider.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.DeeplinkingActivity;

public class NotificationCustomizer implements LeanplumPushNotificationCustomizer {

    /**
     * These payload getters return "" when a key is missing, while getPushTitle returns null.
     * Callers test with TextUtils.isEmpty, which treats both as absent.
     */
    private String getPromoCode(Bundle notificationPayload) {
        return notificationPayload.getString("promo_code", "");
    }

    private String getType(Bundle notificationPayload) {
        return notificationPayload.getString("type", "");
    }

    private String getRideId(Bundle notificationPayload) {
        return notificationPayload.getString("ride_id", "");
    }

    private String getPage(Bundle notificationPayload) {
        return notificationPayload.getString("page", "");
    }

    private String getPurchaseSubscriptionId(Bundle notificationPayload) {
        return notificationPayload.getString("purchase_subscription_id", "");
    }

    private String getPushTitle(Bundle notificationPayload) {
        return notificationPayload.getString("push_title");
    }

    /**
     * Always sends the page rate_ride_page with the ride id, so a rating push ignores any page key
     * in the payload.
     */
    private PendingIntent buildRateIntent(@NonNull String rideId) {
        Intent intent = new Intent(ViaRiderApplication.getInstance(), DeeplinkingActivity.class);
        intent.putExtra("page", "rate_ride_page");
        intent.putExtra("ride_id", rideId);
        return wrapPendingIntent(intent);
    }

    /**
     * An empty or null promo code or subscription id is left out of the extras instead of being
     * sent as a blank value.
     */
    private PendingIntent buildPageIntent(@NonNull String page, @Nullable String promoCode, @Nullable String purchaseSubscriptionId) {
        Intent intent = new Intent(ViaRiderApplication.getInstance(), DeeplinkingActivity.class);
        intent.putExtra("page", page);
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("promo_code", promoCode);
        }
        if (!TextUtils.isEmpty(purchaseSubscriptionId)) {
            intent.putExtra("purchase_subscription_id", purchaseSubscriptionId);
        }
        return wrapPendingIntent(intent);
    }

    private PendingIntent wrapPendingIntent(@NonNull Intent intent) {
        // This extra is added before the request code is derived, so it is part of the hashed URI.
        intent.putExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", true);
        // The request code comes from the intent with its extras, so each push's page gets a
        // pending intent of its own instead of an earlier push's. FLAG_ONE_SHOT lets the intent
        // fire only once.
        return PendingIntent.getActivity(ViaRiderApplication.getInstance(), intent.toUri(0).hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void customize(NotificationCompat.Builder notificationBuilder,
                          Bundle notificationPayload) {

        // Sound, small icon and accent color are set on every push, whatever its payload.
        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        notificationBuilder.setSmallIcon(R.drawable.ic_via_logo_white);
        notificationBuilder.setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary));

        String pushTitle = getPushTitle(notificationPayload);
        if (!TextUtils.isEmpty(pushTitle)) {
            notificationBuilder.setContentTitle(pushTitle);
        }

        String type = getType(notificationPayload);
        String rideId = getRideId(notificationPayload);

        // Rating wins over page. E.g. type rate, ride_id 42 and page wallet gives the rate intent,
        // while type rate with no ride_id falls through to the page check.
        if ("rate".equals(type) && !TextUtils.isEmpty(rideId)) {
            notificationBuilder.setContentIntent(buildRateIntent(rideId));
        } else {
            String page = getPage(notificationPayload);
            // With no page either, the builder keeps whatever content intent it already had.
            if (!TextUtils.isEmpty(page)) {
                String promoCode = getPromoCode(notificationPayload);
                String purchaseSubscriptionId = getPurchaseSubscriptionId(notificationPayload);
                notificationBuilder.setContentIntent(buildPageIntent(page, promoCode, purchaseSubscriptionId));
            }
        }
    }

    /**
     * Repeats the compat overload's steps on the platform Notification.Builder, so a change to one
     * must also be made in the other.
     */
    @Override
    public void customize(Notification.Builder notificationBuilder, Bundle notificationPayload,
                          @Nullable Notification.Style style) {

        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        notificationBuilder.setSmallIcon(R.drawable.ic_via_logo_white);
        notificationBuilder.setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary));

        String pushTitle = getPushTitle(notificationPayload);
        if (!TextUtils.isEmpty(pushTitle)) {
            notificationBuilder.setContentTitle(pushTitle);
        }

        String type = getType(notificationPayload);
        String rideId = getRideId(notificationPayload);

        if ("rate".equals(type) && !TextUtils.isEmpty(rideId)) {
            notificationBuilder.setContentIntent(buildRateIntent(rideId));
        } else {
            String page = getPage(notificationPayload);
            if (!TextUtils.isEmpty(page)) {
                String promoCode = getPromoCode(notificationPayload);
                String purchaseSubscriptionId = getPurchaseSubscriptionId(notificationPayload);
                notificationBuilder.setContentIntent(buildPageIntent(page, promoCode, purchaseSubscriptionId));
            }
        }
    }

}
