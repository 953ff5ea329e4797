package via.rider.controllers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import dc.micro_transit.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import via.rider.activities.SupportCenterActivity;
import via.rider.activities.SupportCenterWebViewActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.frontend.model.support.action.TripActionParameters;
import via.rider.infra.logging.ViaLogger;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * The support actions a screen offers through the support platform: the help centre (a web page,
 * optionally on one category) and the live chat.
 */
public class ZendeskSupportActionsController {

    private static final ViaLogger logger = ViaLogger.getLogger(ZendeskSupportActionsController.class);

    private static final String EXTRA_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    private static final String EXTRA_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    /** How long the progress stays up while the opened screen slides in, in ms. */
    private static final long PROGRESS_HIDE_DELAY_MS = 500;

    private final Activity activity;

    public ZendeskSupportActionsController(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Gives the support platform an anonymous identity until the rider's profile sets a named one.
     */
    public void initialize() {
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
    }

    /**
     * Opens the help centre page (the category's page when one is given). The returned
     * disposable hides the screen's progress once the page slid in; dispose it to keep the
     * progress as it is.
     */
    @Nullable
    public Disposable openHelpCenter(@Nullable String helpCenterUrl, @Nullable Long categoryId) {
        if (TextUtils.isEmpty(helpCenterUrl)) {
            logger.warning("Support: no help centre url");
            // Without a url nothing opens and no disposable is returned, so the progress is never
            // touched.
            return null;
        }
        // Trailing slashes are cut before the category path is added, so "base/hc/" with category
        // 7 gives "base/hc/categories/7".
        String url = categoryId != null ? helpCenterUrl.replaceAll("/+$", "") + "/categories/" + categoryId : helpCenterUrl;
        Intent intent = new Intent(activity, SupportCenterWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, activity.getString(R.string.support_title));
        // Progress shows before the start and is hidden only after the delay. For an activity that
        // is not a SupportCenterActivity, both steps do nothing.
        setProgressVisible(true);
        activity.startActivity(intent);
        return setProgressVisible(false, PROGRESS_HIDE_DELAY_MS);
    }

    /**
     * Opens the live chat.
     */
    public void openChat() {
        activity.startActivity(new Intent(activity, ZopimChatActivity.class));
    }

    /**
     * Opens the live chat about a ride issue; the title names the issue.
     */
    public void openChat(@Nullable String title, @Nullable TripActionParameters parameters) {
        Intent intent = new Intent(activity, ZopimChatActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        activity.startActivity(intent);
    }

    private void setProgressVisible(boolean visible) {
        if (activity instanceof SupportCenterActivity) {
            ((SupportCenterActivity) activity).setProgressVisible(visible);
        }
    }

    /**
     * Shows or hides the screen's progress after the delay.
     */
    @NonNull
    public Disposable setProgressVisible(final boolean visible, long delayMs) {
        // Completable.timer runs on RxJava's computation scheduler by default. observeOn brings
        // the callback back to the main thread, where views may be touched. Disposing before the
        // delay ends cancels the change.
        return Completable.timer(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> setProgressVisible(visible));
    }
}
