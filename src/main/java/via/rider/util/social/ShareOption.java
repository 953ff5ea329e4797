/*
 * Share actions for one channel each: WhatsApp, Twitter, SMS, the system chooser, Facebook and
 * email, each built from a ShareContent2. ShareOptionFactory picks the subclass from the content's
 * type string. Every share call logs the referral first and then hands an intent or an SDK dialog
 * to the target activity. Most channels catch launch failures and show an alert dialog. SMS,
 * WhatsApp and email fill an empty message with a referral-code template via
 * getShareMessageOrDefault.
 */
package via.rider.util.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.forter.mobile.fortersdk.models.TrackType;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.mparticle.MParticle;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.share.ShareContent2;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.util.AnalyticsTracker;
import via.rider.util.AppInstallChecker;
import via.rider.util.DialogUtils;

/**
 * Base logic for Share specific action<br/>
 */
public abstract class ShareOption {
    /**
     * Supplies the message, URLs and email fields read by each channel at share time.
     */
    final ShareContent2 shareItem;

    public ShareOption(ShareContent2 shareItem) {
        this.shareItem = shareItem;
    }

    /**
     * Perform the action, as part of the "Share button"
     * @param target - target activity to perform the action on
     */
    public abstract void share(ViaRiderActivity target, boolean isRideStarted);

    /**
     * The abstract getters below return fixed R.id, R.drawable or R.string constants, or a fixed
     * name, in each subclass. None of them computes anything.
     */
    public abstract int getButtonId();

    public abstract int getIconViewId();

    public abstract String getName();

    @DrawableRes
    public abstract int getIconRes();

    @StringRes
    public abstract int getTitleRes();

    @StringRes
    public abstract int getLabelRes();

    /**
     * Sends two analytics calls: an mParticle Social event with channel and during_ride set to "Y"
     * or "N", and a SHARE track with the same "COPY_REFERRAL_CODE" label whatever the channel.
     */
    final void logReferral(ViaRiderActivity target, String channel, boolean isRideStarted){
        HashMap<String, String> customAttributes = new HashMap<>();
        customAttributes.put("channel", channel);
        customAttributes.put("during_ride", isRideStarted?"Y":"N");
        EventsLogger.logCustomProperty("InitiateReferral", MParticle.EventType.Social, customAttributes);
        AnalyticsTracker.track(TrackType.SHARE, "COPY_REFERRAL_CODE");
    }

    /**
     * Returns a non-empty message unchanged. Otherwise it formats the fallback body with the
     * rider's referral code. For example, a null message and the code "ABC" give the fallback text
     * with "ABC" inserted. With no account loaded, the empty initial value is inserted instead.
     */
    final String getShareMessageOrDefault(Context context, String shareMessage){
        if (TextUtils.isEmpty(shareMessage)){
            String refferalCode = "";
            AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            if (accountResponse != null && accountResponse.getRiderAccount() != null){
                refferalCode = accountResponse.getRiderAccount().getReferralCode();
            }

            return String.format(
                    context.getResources().getString(R.string.refer_friend_fallback_body),
                    refferalCode);
        } else{
            return shareMessage;
        }
    }

    /**
     * Specific implementation of the "SHARE" for Whatsapp
     */
    public static class WhatsappShare extends ShareOption {

        public WhatsappShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * The launchability check comes first, so a missing app and a failed launch show the same
         * WhatsApp-specific alert. Any other exception shows the general sharing alert.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "whatsapp", isRideStarted);
            if (AppInstallChecker.isAppLaunchable(target,"com.whatsapp")) {
                try {
                    // The message is encoded before it is concatenated into the URI.
                    Uri uri = Uri.parse("whatsapp://send?text=" + Uri.encode(getShareMessageOrDefault(target, shareItem.getShareMessage())));
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW,uri);

                    target.startActivity(sendIntent);
                } catch (ActivityNotFoundException e){
                    DialogUtils.showAlert(target, target.getString(R.string.whatsapp_sharing_exception));
                } catch (Exception ex) {
                    DialogUtils.showAlert(target, target.getString(R.string.general_sharing_exception));
                }
            } else {
                DialogUtils.showAlert(target, target.getString(R.string.whatsapp_sharing_exception));
            }
        }
        @Override
        public int getButtonId() {
            return R.id.share_via_whatsapp;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_whatsapp;
        }

        @Override
        public int getIconViewId() {
            return R.id.ivShareWhatsapp;
        }

        @Override
        public int getTitleRes() {
            return R.string.whatsapp;
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_share_whatapp;
        }

        @Override
        public String getName() {
            return "Whatsapp";
        }
    }


    /**
     * Specific implementation of the "SHARE" for Twitter
     */
    public static class TwitterShare extends ShareOption {

        public TwitterShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * No try/catch here, so any exception from the composer builder reaches the caller.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "twitter", isRideStarted);

            final TweetComposer.Builder builder = new TweetComposer.Builder(target);
            builder.text(getTwitterMessage(target));
            builder.show();
        }

        /**
         * Unlike SMS, WhatsApp and email, an empty message falls back to the fixed
         * twitter_share_text, not the referral-code template.
         */
        private String getTwitterMessage(Context context) {
            String shareText = shareItem.getShareMessage();

            if (TextUtils.isEmpty(shareText)) {
                shareText = context.getResources().getString(R.string.twitter_share_text);
            }

            return shareText;
        }

        @Override
        public int getButtonId() {
            return R.id.share_via_Twitter;
        }

        @Override
        public int getLabelRes() {
            return R.string.twitter;
        }

        @Override
        public int getIconViewId() {
            return R.id.ivShareTwitter;
        }

        @Override
        public int getTitleRes() {
            return R.string.twitter;
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_share_twitter;
        }

        @Override
        public String getName() {
            return "Twitter";
        }
    }

    /**
     * Specific implementation of the "SHARE" for SMS
     */
    public static class SmsShare extends ShareOption {

        public SmsShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * SENDTO with a bare "smsto:" sets no recipient, so the user picks one in the messaging
         * app. The text goes in the "sms_body" extra.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "sms", isRideStarted);

            try {
                Intent sendSms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendSms.putExtra("sms_body", getShareMessageOrDefault(target, shareItem.getShareMessage()));
                sendSms.putExtra("compose_mode", true);


                target.startActivity(sendSms);
            } catch (ActivityNotFoundException e){
                DialogUtils.showAlert(target, target.getString(R.string.error_no_sendsms_activity));
            } catch (Exception ex){
                DialogUtils.showAlert(target, target.getString(R.string.general_sharing_exception));
            }
        }

        @Override
        public int getButtonId() {
            return R.id.share_via_sms;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_sms;
        }

        @Override
        public int getIconViewId() {
            return R.id.ivShareSMS;
        }

        @Override
        public int getTitleRes() {
            return R.string.text;
        }


        @Override
        public int getIconRes(){
            return R.drawable.ic_share_text;
        }

        @Override
        public String getName() {
            return "SMS";
        }
    }

    /**
     * Specific implementation of the "SHARE" Native SYSTEM options
     */
    public static class NativeShare extends ShareOption {

        public NativeShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * Sends the share message exactly as stored, without the referral-code fallback, and
         * always through a chooser titled share_using. There is no try/catch here.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "general", isRideStarted);

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareItem.getShareMessage());
            target.startActivity(Intent.createChooser(intent, target.getString(R.string.share_using)));

        }

        @Override
        public int getButtonId() {
            return R.id.share_via_general;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_system_options;
        }

        @Override
        public int getIconViewId() {
            return R.id.ivShareGeneral;
        }


        @Override
        public int getTitleRes() {
            return R.string.share_general;
        }


        @Override
        public int getIconRes(){
            return R.drawable.ic_share_general;
        }

        @Override
        public String getName() {
            return "Native";
        }
    }

    /**
     * Specific implementation of the "SHARE" for Facebook
     */
    public static class FacebookShare extends ShareOption {

        public FacebookShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * Last resort when the Facebook app cannot take the share: views the share URL. Any
         * failure shows general_sharing_error, a different string from general_sharing_exception.
         */
        private void openFacebookUrl(ViaRiderActivity target) {
            try {
                Uri webpage = Uri.parse(getShareUrl());
                target.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            } catch (Exception e) {
                DialogUtils.showAlert(target, target.getString(R.string.general_sharing_error));
            }
        }

        private String getFacebookMessage() {
            return shareItem.getFacebookWithPromoCode();
        }

        private String getShareUrl() {
            return shareItem.getShareUrl();
        }

        /**
         * Prefers the Facebook SDK dialog when it can show link content. Otherwise it targets
         * known composer activities inside the Facebook app. If none of them starts, it opens the
         * share URL instead.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "facebook", isRideStarted);

            final FacebookDialogBase<ShareContent, com.facebook.share.Sharer.Result> shareDialog = new com.facebook.share.widget.ShareDialog(target);

            if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                final ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
                shareLinkContentBuilder.setQuote(shareItem.getShareMessage());
                // The link set on the content comes from getFacebookWithPromoCode, parsed as a
                // URI, while the quote carries the share message.
                shareLinkContentBuilder.setContentUrl(Uri.parse(getFacebookMessage()));

                shareDialog.show(shareLinkContentBuilder.build());
            }
            else {
                try {
                    shareWithImplicitHandler(target);
                } catch (ActivityNotFoundException e) {
                    openFacebookUrl(target);
                } catch (Exception e) {
                    DialogUtils.showAlert(target, target.getString(R.string.general_sharing_exception));
                }
            }

        }

        /**
         * Three composer class names inside the Facebook app, tried in this order; the first one
         * that starts wins.
         */
        private void shareWithImplicitHandler(ViaRiderActivity target) {
            final LinkedList<String> implicitHandlers = new LinkedList<>();
            implicitHandlers.add("com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            implicitHandlers.add("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
            implicitHandlers.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            sendToFirstMatchingActivity(target, "com.facebook.katana", implicitHandlers, shareItem.getShareMessage());
        }

        /**
         * Sends an explicit text/plain SEND intent to each class in turn. It returns after the
         * first startActivity that does not throw, and prints and skips failures. For example, if
         * the first class is missing and the second starts, the third is never tried. If all fail,
         * it throws ActivityNotFoundException.
         */
        private void sendToFirstMatchingActivity(final Activity target, final String targetAppId, final List<String> targetActivities, String shareText) {
            for (String targetActivity : targetActivities) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(targetAppId, targetActivity);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    target.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            throw new ActivityNotFoundException("No matching activity found");
        }

        @Override
        public int getButtonId() {
            return R.id.share_via_facebook;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_fb;
        }


        @Override
        public int getIconViewId() {
            return R.id.ivShareFacebook;
        }

        @Override
        public int getTitleRes() {
            return R.string.facebook;
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_share_facebook;
        }

        @Override
        public String getName() {
            return "Facebook";
        }
    }

    /**
     * Specific implementation of the "SHARE" for Email
     */
    public static class EmailShare extends ShareOption {

        public EmailShare(ShareContent2 shareItem) {
            super(shareItem);
        }

        /**
         * The body falls back to the referral template when null or empty. The subject falls back
         * only when null, so an empty subject is sent as it is.
         */
        @Override
        public void share(ViaRiderActivity target, boolean isRideStarted) {
            logReferral(target, "email", isRideStarted);

            final String emailBody = getShareMessageOrDefault(target, shareItem.getEmailBody());
            String tmpEmailSubject = shareItem.getEmailSubject();
            if (tmpEmailSubject == null) {
                tmpEmailSubject = target.getResources().getString(R.string.refer_friend_fallback_subject);
            }
            final String emailSubject = tmpEmailSubject;

            try {
                // SENDTO with a mailto: URI limits the handlers to email apps. A missing handler
                // shows error_no_sendmail_activity.
                Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO);
                sendMailIntent.setType("text/plain");
                sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                sendMailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                sendMailIntent.setData(Uri.parse("mailto:"));
                sendMailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                target.startActivity(sendMailIntent);
            } catch (ActivityNotFoundException e){
                DialogUtils.showAlert(target, target.getString(R.string.error_no_sendmail_activity));
            } catch (Exception ex){
                DialogUtils.showAlert(target, target.getString(R.string.general_sharing_exception));
            }
        }

        @Override
        public int getButtonId() {
            return R.id.share_via_email;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_email;
        }


        @Override
        public int getIconViewId() {
            return R.id.ivShareEmail;
        }

        @Override
        public int getTitleRes() {
            return R.string.email;
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_share_email;
        }

        @Override
        public String getName() {
            return "Email";
        }
    }
}
