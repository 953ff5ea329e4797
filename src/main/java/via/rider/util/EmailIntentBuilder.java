/*
 * Launches outside activities from the app: other apps or their store pages, the browser, the mail
 * app, and support or feedback e-mails. Both e-mail flows build their intent on a fresh background
 * thread and can attach a compressed log file. They hand the finished intent to an IntentCallback
 * on the main thread, so the caller decides how to start it. The support flow wraps its intent in
 * a chooser that leaves out one hard-coded package. Every method is static, and the class keeps no
 * state beyond the logger.
 */
package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dc.micro_transit.R;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.FeedbackEmail;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.listeners.IntentCallback;

public final class EmailIntentBuilder {
    private static final ViaLogger logger = ViaLogger.getLogger(EmailIntentBuilder.class);

    /**
     * Picks the first case that applies. An installed app with a launch intent is started.
     * Otherwise its store page opens, whether the package is installed without a launch intent or
     * not installed. With no package name, the browser opens webUrl, and when both are empty
     * nothing happens.
     */
    public static void openApp(Context context, String packageName, String webUrl) {
        logger.info("Attempt to start app with given params: package: " + packageName + "; web url: " + webUrl);
        if (!TextUtils.isEmpty(packageName) && isPackageInstalled(context, packageName)) {
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent != null) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appIntent);
            } else {
                openAppInStore(context, packageName);
            }
        } else if (!TextUtils.isEmpty(packageName)) {
            openAppInStore(context, packageName);
        } else if (!TextUtils.isEmpty(webUrl)) {
            openBrowser(context, webUrl);
        }
    }

    /**
     * An empty appId does nothing, and the outer catch swallows any failure, including the web
     * fallback finding no handler.
     */
    public static void openAppInStore(Context context, String appId) {
        try {

            if (!TextUtils.isEmpty(appId)) {
                logger.info("Opeing " + appId + " in market app");
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Tries the store app's URI form first; when no activity handles it, the same
                    // intent is retried with the web URL form.
                    appStoreIntent.setData(Uri.parse(context.getString(R.string.play_market_uri_prefix, appId)));
                    context.startActivity(appStoreIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    logger.error("Failed to openAppInStore", anfe);
                    appStoreIntent.setData(Uri.parse(context.getString(R.string.play_market_web_url_prefix, appId)));
                    context.startActivity(appStoreIntent);
                }
            }
        } catch (Exception ex) {
            logger.error("Failed to openAppInStore", ex);
        }
    }

    public static void openBrowser(Context context, String url) {
        logger.info("Starting browser with url " + url);
        String correctUrl = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
        Uri uri = Uri.parse(correctUrl);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(browserIntent);
    }

    /**
     * Relies on getPackageInfo throwing NameNotFoundException for an absent package; any package
     * it finds counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            logger.info("Package " + packagename + " installed on the phone");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            logger.info("Package " + packagename + " in not installed on the phone");
            return false;
        }
    }

    /**
     * Opens the device's e-mail app (its inbox), e.g. to read a verification mail; a Toast tells
     * when there is none.
     */
    public static void openMailApp(Context context) {
        // The selector intent matches the main activity of an app in the e-mail category, so the
        // mail app itself opens rather than a chooser of senders.
        Intent mailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(mailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    public static void openMarketForSelf(Activity activity) {
        // A finishing activity gets neither the store page nor the Toast.
        if (activity.isFinishing()) {
            return;
        }
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.play_market_uri_prefix, activity.getPackageName())));
        try {
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.couldnt_launch_market), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean checkPlayServices(final Activity activity) {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Returns true only for SUCCESS. Any other status returns false, and the library's error
        // dialog is shown only when the user can resolve the problem and the activity is still
        // alive.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result) && !activity.isFinishing()) {
                logger.warning("Services not available: " + result);
                googleAPI.getErrorDialog(activity,
                        result, 9000).show();
            } else {
                logger.warning("Services not available, not resolvable error: " + result);
            }
            return false;
        }
        return true;

    }

    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void sendSupportEmail(Optional<Credentials2> credentialsOpt, String email, Long messageId, IntentCallback intentLauncher, boolean includeLogs) {
        // Each call starts a new thread, and a null intentLauncher means nothing is built. Logs
        // are compressed only when includeLogs is set, and the returned path becomes the
        // attachment.
        new Thread(() -> {
            if (intentLauncher != null) {
                Intent emailIntent = buildSupportEmailIntent(credentialsOpt, email, includeLogs ? LogsCompressor.compressLogs() : "", messageId);
                // Delivery returns to the main thread so the callback can start the activity
                // directly.
                ActivityUtil.runOnMainThread(() -> intentLauncher.onIntentReady(emailIntent));
            }
        }).start();
    }

    /**
     * Support e-mail for the given (possibly absent) rider; see sendSupportEmail.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void createEmailIntent(Optional<? extends Credentials2> credentialsOpt, String email, Long messageId, IntentCallback intentLauncher, boolean includeLogs) {
        // Unwrapping and rewrapping turns Optional<? extends Credentials2> into the
        // Optional<Credentials2> that sendSupportEmail takes, because the two generic types don't
        // convert directly.
        sendSupportEmail(Optional.ofNullable(credentialsOpt.orElse(null)), email, messageId, intentLauncher, includeLogs);
    }

    /**
     * E-mail to the given contact (the support address when null) with the given body; see
     * sendFeedbackEmail.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void createEmailIntent(@Nullable FeedbackEmail contactUs, String body, IntentCallback intentLauncher, boolean includeLogs) {
        // Without a contact from the server, the mail goes to the support address.
        sendFeedbackEmail(contactUs != null ? contactUs : new FeedbackEmail(ViaRiderApplication.getInstance().getString(R.string.string_support_email), null, null),
                body, intentLauncher, includeLogs);
    }

    private static Intent buildSupportEmailIntent(Optional<Credentials2> credentialsOpt, String email, String filePath, Long messageId) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        // A null or empty address falls back to the support address resource.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{TextUtils.isEmpty(email) ? ViaRiderApplication.getInstance().getString(R.string.string_support_email) : email});
        // An empty filePath, as when includeLogs is false, means no attachment.
        if (!TextUtils.isEmpty(filePath)) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        }

        // An absent rider is encoded as -1. If encoding either id gives an empty string, the body
        // shows a placeholder resource in its place.
        long userId = credentialsOpt.isPresent() ? credentialsOpt.get().getId() : -1;
        String encodedId = StringUtils.base64Encode(userId);
        String messageEncodedId = StringUtils.base64Encode(messageId);

        emailIntent.putExtra(Intent.EXTRA_TEXT, ViaRiderApplication.getInstance().getString(R.string.about_mail_body_version, DeviceInfoProvider.getVersionName(ViaRiderApplication.getInstance()), DeviceInfoProvider.getVersionCode(ViaRiderApplication.getInstance()),
                (TextUtils.isEmpty(encodedId) ? ViaRiderApplication.getInstance().getString(R.string.unregistered_user) : encodedId),
                (TextUtils.isEmpty(messageEncodedId) ? ViaRiderApplication.getInstance().getString(R.string.unknown) : messageEncodedId)));

        // The finished intent goes through createChooserExcluding, so the listed package is left
        // out of the choices.
        return createChooserExcluding(emailIntent, "com.paypal.android.p2pmobile");
    }

    /**
     * Resolves every activity that handles targetIntent, drops those whose package is in
     * excludedPackages, and pins each remaining one to its component. The first becomes the
     * chooser's target and the rest go to EXTRA_INITIAL_INTENTS. For example, handlers A, B and an
     * excluded one give target A plus initial [B].
     */
    private static Intent createChooserExcluding(@NonNull Intent targetIntent, String... excludedPackages) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ResolveInfo> resInfo = ViaRiderApplication.getInstance().getPackageManager().queryIntentActivities(targetIntent, 0);
        if (resInfo != null && !resInfo.isEmpty() && excludedPackages != null && excludedPackages.length > 0) {
            targetedShareIntents = Observable.fromIterable(resInfo)
                    .filter(info -> !Arrays.asList(excludedPackages).contains(info.activityInfo.packageName))
                    .map(info -> new Intent(targetIntent)
                            .setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)))
                    .toList()
                    .blockingGet();

        } else {
            // With no handlers or no exclusions, the plain intent is the only entry and becomes
            // the chooser target with no extra choices.
            targetedShareIntents.add(targetIntent);
        }

        // If every handler was excluded the list is empty, and the unpinned intent is used.
        final Intent firstIntent = targetedShareIntents.isEmpty() ? targetIntent : targetedShareIntents.remove(0);
        return Intent.createChooser(firstIntent, ViaRiderApplication.getInstance().getString(R.string.contact_via))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
    }

    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void sendFeedbackEmail(@NonNull FeedbackEmail feedback, String content, IntentCallback intentLauncher, boolean includeLogs) {
        // Same threading as sendSupportEmail, but this intent goes out without a chooser.
        new Thread(() -> {
            if (intentLauncher != null) {
                Intent emailIntent = buildFeedbackEmailIntent(feedback, content, includeLogs ? LogsCompressor.compressLogs() : "");
                ActivityUtil.runOnMainThread(() -> intentLauncher.onIntentReady(emailIntent));
            }
        }).start();
    }

    private static Intent buildFeedbackEmailIntent(@NonNull FeedbackEmail feedback, String content, String filePath) {
        // The recipient travels in the mailto URI rather than EXTRA_EMAIL. The subject is null
        // when createEmailIntent fell back to the support address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedback.getTo()))
                .putExtra(Intent.EXTRA_SUBJECT, feedback.getSubject())
                .putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        }

        return intent;
    }

    /**
     * When no e-mail app exists, ActivityNotFoundException reaches the caller; openMailApp shows a
     * Toast in that case instead.
     */
    public static void openEmailApp(@NonNull Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_MAIN);
        emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
        context.startActivity(emailIntent);
    }
}
