/*
 * Shows the help screen. It lists server-supplied support actions in a sticky-header RecyclerView,
 * or falls back to a static platform options panel with an email tap target when the feature is
 * off, the device is offline, or the list comes back empty or fails. onCreate captures the screen
 * size, binds the about, legal and toolbar views, then calls refreshSupportContent, which drives
 * loadSupportActions. Every switch between the list and the fallback panel goes through
 * setPlatformOptionsVisible, which re-measures and resizes the options area and the about panel. A
 * sharing-config fetch adds follow-us buttons and refreshes the content again, and a successful
 * support action reloads the list in refresh mode.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import dc.micro_transit.R;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import via.rider.AppConstants;
import via.rider.adapter.SupportActionsAdapter;
import via.rider.analytics.legal.PolicyClickEvent;
import via.rider.analytics.legal.TermsClickEvent;
import via.rider.analytics.legal.TermsOfUseEvent;
import via.rider.bus.AppConfig.AboutConfig;
import via.rider.bus.AppConfig.AboutConfig.AboutLink;
import via.rider.bus.AppConfig.KioskConfig;
import via.rider.bus.AppConfig.MenuConfig;
import via.rider.bus.AppConfig.ReferFriendsConfig;
import via.rider.bus.ShareConfigFetcher;
import via.rider.components.ClickTouchListener;
import via.rider.components.CustomTextView;
import via.rider.components.FollowUsButton;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.share.PageInfo;
import via.rider.frontend.entity.support.ActionInfo;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.type.ActionType;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.SharingConfigCallback;
import via.rider.model.base.BaseItem;
import via.rider.model.base.DefaultItem;
import via.rider.model.base.StickyHeaderItem;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;
import via.rider.util.VersionText;
import via.rider.util.social.SocialFollow;
import via.rider.util.social.SocialFollowFactory;

public class SupportCenterActivity extends BaseSupportCenterActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportCenterActivity.class);
    private RelativeLayout progressLayout;
    private CustomTextView termsOfUseText;
    private CustomTextView privacyPolicyText;
    private CustomTextView additionalLinkText;
    private CustomTextView aboutVersionText;
    private CustomTextView serverUrlText;
    private CustomTextView copyrightText;
    private LinearLayout platformsEmailButton;
    private ImageView referFriendsIcon;
    private ViewGroup followUsBar;

    /**
     * Display size in pixels, captured once in onCreate and used only as bounds for the measure
     * specs below.
     */
    private int screenWidth;
    private int screenHeight;

    private View mainLayout;
    private View supportOptionsLayout;
    private RecyclerView supportItemsList;
    private SupportActionsAdapter supportActionsAdapter;
    private ImageView platformLogo;
    private LinearLayout supportPlatformOptions;
    private View aboutBottomPanel;

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size 0, so this returns the panel's natural height
     * whatever its current layout params say.
     */
    private int getAboutPanelHeight() {
        aboutBottomPanel.measure(0, 0);
        return aboutBottomPanel.getMeasuredHeight();
    }

    /**
     * The main layout is measured at exactly the screen height, then the status bar and the
     * toolbar's natural height are subtracted; e.g. 1920 - 63 - 168 = 1689 px left for content.
     */
    private int getAvailableHeight() {
        toolbar.measure(0, 0);
        mainLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        return mainLayout.getMeasuredHeight() - ActivityUtil.getStatusBarHeight(this) - toolbar.getMeasuredHeight();
    }

    /**
     * Natural height of the options area at full screen width, capped at the screen height.
     */
    private int getSupportOptionsHeight() {
        supportOptionsLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return supportOptionsLayout.getMeasuredHeight();
    }

    /**
     * The else branch must clear the loading screen itself, because no request will run to do it.
     */
    private void refreshSupportContent() {
        if (featureToggleRepository.showAdditionalSupportOptions()) {
            loadSupportActions(false);
        } else {
            setLoadingVisible(false);
            setPlatformOptionsVisible(true);
        }
    }

    /**
     * Example: available 1689, options 900, about 500; with the platform panel shown, 1689 >=
     * 1400, so the options keep 900 and the about panel stretches to 789 to fill the rest. If the
     * list is shown or the sum does not fit, the options get 1689 - 500 = 1189 and the about
     * panel's params are left as they are.
     */
    private void adjustLayoutHeights(boolean hidePlatformOptions) {
        int availableHeight = getAvailableHeight();
        int supportOptionsHeight = getSupportOptionsHeight();
        int aboutPanelHeight = getAboutPanelHeight();

        if (availableHeight >= supportOptionsHeight + aboutPanelHeight && !hidePlatformOptions) {
            supportOptionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    supportOptionsHeight));

            // This cast requires the about panel's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aboutBottomPanel.getLayoutParams();
            layoutParams.height = availableHeight - supportOptionsHeight;
            aboutBottomPanel.setLayoutParams(layoutParams);
        } else {
            supportOptionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    availableHeight - aboutPanelHeight));
        }
    }

    /**
     * withRefresh separates a reload after an action from the first load. A reload shows only the
     * progress overlay and keeps the current content when offline, empty or failing. A first load
     * uses the full-screen loading state and falls back to the platform panel. Without stored
     * credentials, nothing is requested and no visibility changes.
     */
    private void loadSupportActions(boolean withRefresh) {
        if(!ConnectivityUtils.isConnected(this)) {
            if(!withRefresh) {
                DialogUtils.showConnectionDialog(this);
                setPlatformOptionsVisible(true);
                setLoadingVisible(false);
            }
            return;
        }

        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            updateLoadingState(withRefresh, true);
            requestSupportActions(credentials.get(),
                    null,
                    response -> {
                        logger.debug("SupportCenter: get support actions list response");
                        if (response.getActions() != null && !response.getActions().isEmpty()) {
                            // The items are a logo row flagged by whether the top logo shows, one
                            // sticky header, then one row per action; 3 actions give 5 items.
                            // Every source is synchronous, so blockingGet returns at once.
                            supportActionsAdapter = new SupportActionsAdapter(Observable.concat(
                                    Observable.fromCallable((Callable<BaseItem>) () -> new DefaultItem(AboutConfig.shouldShowTopAppLogo())),
                                    Observable.fromCallable(StickyHeaderItem::new),
                                    Observable.fromIterable(response.getActions()).map(supportAction -> new DefaultItem(true, supportAction))).toList().blockingGet(), this);
                            // A new StickyLayoutManager is built each time because it is bound to
                            // the specific adapter instance.
                            supportItemsList.setLayoutManager(new StickyLayoutManager(this, supportActionsAdapter));
                            supportItemsList.setAdapter(supportActionsAdapter);
                            setPlatformOptionsVisible(false);
                        } else if (!withRefresh) {
                            setPlatformOptionsVisible(true);
                        }
                        updateLoadingState(withRefresh, false);
                    },
                    ex-> {
                        logger.error("SupportCenter: get support actions list error");
                        if (!withRefresh) {
                            setPlatformOptionsVisible(true);
                        }
                        updateLoadingState(withRefresh, false);
                    });
        }
    }

    /**
     * The progress layout and the main layout are kept mutually exclusive, unlike
     * setProgressVisible.
     */
    private void setLoadingVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The fallback panel gets a touch listener only while visible. Tapping it sends a synthetic
     * email-type support action through onSupportActionClick, and the listener is cleared when the
     * list takes over. The heights are then recomputed, with the options area stretched whenever
     * the list is shown.
     */
    private void setPlatformOptionsVisible(boolean visible) {
        supportItemsList.setVisibility(visible ? View.GONE : View.VISIBLE);
        supportPlatformOptions.setVisibility(visible ? View.VISIBLE : View.GONE);
        supportPlatformOptions.setOnTouchListener(visible ? new ClickTouchListener(v ->
                onSupportActionClick(new SupportAction(null, null, null, new ActionInfo(ActionType.ActionTypeEmail, null, null), null)), AppConstants.defaultTimeoutMs) : null);
        adjustLayoutHeights(!visible);
    }

    @Override
    @Nullable
    protected Long getFeedbackRideId() {
        // No ride is attached to feedback sent from this screen.
        return null;
    }

    /**
     * Every click, including opening refer friends, is refused with a connection dialog while
     * offline.
     */
    @Override
    public void onClick(View v) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (DialogInterface.OnClickListener) null);
            return;
        }
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
            case R.id.llPlatformsEmailBtn:
                logger.info("SupportCenter: click on platforms email");
                sendFeedback(null, platformsEmailButton);
                logIncidentClick("fallback_email");
                break;
            case R.id.tvPrivacyPolicy:
                logger.info("SupportCenter: onPrivacyPolicyClick");
                RiderAnalytics.trackEvent(new PolicyClickEvent(TermsOfUseEvent.TermsSource.SupportCenter));
                startSlideActivity(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(context, riderConfigurationRepository));
                break;
            case R.id.tvTermsOfUSe:
                logger.info("SupportCenter: onTermsOfUseClick");
                RiderAnalytics.trackEvent(new TermsClickEvent(TermsOfUseEvent.TermsSource.SupportCenter));
                startSlideActivity(LegalAgreementsWebViewActivity.createTermsOfUseIntent(context, riderConfigurationRepository));
                break;
            case R.id.tvAdditionalLink:
                // The link is read again at click time, and a null link makes the click do
                // nothing.
                AboutLink aboutLink = AboutConfig.getAdditionalLink();
                if (aboutLink != null) {
                    String title = getResources().getString(aboutLink.getTitleResId());
                    Intent webViewintent = LegalAgreementsWebViewActivity.createWebViewIntent(this, title, aboutLink.getUrl());
                    startSlideActivity(webViewintent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get screen size
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getSize fills the point with the display's usable width and height in pixels.
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        mainLayout = findViewById(R.id.llMainLayout);
        progressLayout = findViewById(R.id.rlProgressLayout);
        supportOptionsLayout = findViewById(R.id.llSupportOptions);
        supportItemsList = findViewById(R.id.rvSupportItemsList);
        aboutBottomPanel = findViewById(R.id.llAboutBottomPanel);

        followUsBar = findViewById(R.id.llBottomBarFollowUs);
        // Stays hidden until the sharing config returns follow-us options.
        followUsBar.setVisibility(View.GONE);

        platformLogo = findViewById(R.id.ivSupportPlatformLogo);
        // INVISIBLE keeps the logo's space in the layout, so the content below does not shift.
        platformLogo.setVisibility(AboutConfig.shouldShowTopAppLogo() ? View.VISIBLE : View.INVISIBLE);

        supportPlatformOptions = findViewById(R.id.llSupportPlatformOptions);

        platformsEmailButton = findViewById(R.id.llPlatformsEmailBtn);
        platformsEmailButton.setOnClickListener(this);
        // Kiosk mode hides the email button.
        platformsEmailButton.setVisibility(KioskConfig.isKioskModeEnabled()? View.GONE : View.VISIBLE);
        // The content is refreshed here, again at the end of onCreate and again when the sharing
        // config loads, so the support list can be requested more than once.
        refreshSupportContent();
        aboutVersionText = findViewById(R.id.about_version);
        aboutVersionText.setText(VersionText.getVersionText(this));

        serverUrlText = findViewById(R.id.tvServerUrl);
        serverUrlText.setText(appSettings.getServerBaseUrl());
        // The server URL is filled in but kept hidden.
        serverUrlText.setVisibility(View.GONE);

        copyrightText = findViewById(R.id.tvCopyright);
        copyrightText.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));

        termsOfUseText = findViewById(R.id.tvTermsOfUSe);
        //Make underline labels hyperlinks
        termsOfUseText.setPaintFlags(termsOfUseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsOfUseText.setOnClickListener(this);

        privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);
        //Make underline labels hyperlinks
        privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.setOnClickListener(this);

        final AboutLink additionalLink = AboutConfig.getAdditionalLink();
        additionalLinkText = findViewById(R.id.tvAdditionalLink);
        if (additionalLink != null) {
            additionalLinkText.setText(additionalLink.getTitleResId());
        }
        //Make underline labels hyperlinks
        additionalLinkText.setPaintFlags(additionalLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        additionalLinkText.setOnClickListener(this);

        // The link shows only when the config allows it and a link exists.
        if (AboutConfig.shouldShowAdditionalLink()) {
            additionalLinkText.setVisibility(additionalLink != null ? View.VISIBLE : View.GONE);
        } else {
            additionalLinkText.setVisibility(View.GONE);
        }

        // The toolbar and the icon may both be absent. The icon shows only when refer friends is
        // enabled in the menu config and the about config also places it in the toolbar.
        if (toolbar != null) {
            // refer friends menu
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(ReferFriendsConfig.getToolbarIconResId());
                RiderConfigurationRepository riderConfigsRepo = getRiderConfigurationRepository();
                if (MenuConfig.isReferFriendsEnabled(riderConfigsRepo) && AboutConfig.shouldShowReferFriendsInToolbar(riderConfigsRepo)) {
                    referFriendsIcon.setVisibility(View.VISIBLE);
                } else {
                    referFriendsIcon.setVisibility(View.GONE);
                }
                referFriendsIcon.setOnClickListener(this);
            }
        }

        // On success, each follow-us entry that the factory can map becomes a button appended to
        // the bar, and entries it returns null for are skipped. The support content is then
        // refreshed.
        new ShareConfigFetcher().fetchShareConfiguration(this, getCredentials(), true, new SharingConfigCallback() {
            @Override
            public void onConfigLoaded(SharingOptionsResponse sharingConfig) {
                List<PageInfo> followUsList = sharingConfig.getFollowUsOptions();
                if (!ListUtils.isEmpty(followUsList)) {
                    followUsBar.setVisibility(View.VISIBLE);
                    for (PageInfo pageInfo : followUsList) {
                        SocialFollow socialFollow = SocialFollowFactory.createFollowAction(pageInfo);
                        if (socialFollow != null) {
                            FollowUsButton followUsButton = new FollowUsButton(getBaseContext());
                            followUsButton.bind(SupportCenterActivity.this, socialFollow);
                            followUsBar.addView(followUsButton);
                        }
                    }
                } else {
                    followUsBar.setVisibility(View.GONE);
                }
                refreshSupportContent();
            }

            @Override
            public void onConfigFailed(Throwable throwable) {
                // A failure only hides the bar and does not trigger another content refresh.
                followUsBar.setVisibility(View.GONE);
                logger.error("Couldn't fetch sharing configuration thrown", throwable);
            }
        });

        refreshSupportContent();
    }

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.activity_support_center;
    }

    @Override
    @IdRes
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * Variant for use from a ride. It starts a new task, marks the screen as started in ride, and
     * sets the origin to "in-ride".
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    @Override
    protected void onActionExecuted(boolean success) {
        // Only a successful action triggers a reload, and that reload runs in refresh mode.
        logger.debug("SupportCenter: onSupportActionExecuted. success == " + success);
        if (success) {
            loadSupportActions(true);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Toggles only the overlay and leaves the main layout visible, so existing content stays
        // on screen during a refresh.
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*
    * Creates intent with activityOrigin
    *
    * @param context -  current activity
    * @param activityOrigin - activity origin, where user landed from
    *
    *
    * @return  intent with activity origin
    *
    * */
    public static Intent createIntent(@NonNull final Context context, @Nullable final String activityOrigin) {
        // Unlike the other factory, this one adds no new-task flag and no in-ride extra, and the
        // origin may be null.
        final Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", activityOrigin);
        return intent;
    }

    /**
     * Routes to the overlay for refreshes and to the full-screen loading state for first loads.
     */
    private void updateLoadingState(boolean withRefresh, boolean isLoading) {
        if (withRefresh) {
            setProgressVisible(isLoading);
        } else {
            setLoadingVisible(isLoading);
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getTitleKey() {
        // A repository key under which the toolbar title is looked up, not the title text itself.
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

}
