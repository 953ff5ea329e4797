/*
 * Runs the side drawer: it builds menu item views from the menu metadata in
 * RiderConfigurationRepository, keeps them in a map by MenuItemType, and switches among the menu
 * content, a loading skeleton and an error panel as the repository's menu view state changes. The
 * header shows the rider's name, phone, email attention icon and stored profile photo. These are
 * refreshed on resume and on account events from the event bus, which also drive the inbox and
 * scheduled-rides badges. Clicks are passed to the host activity, which must implement
 * DrawerItemSelectedListener and be a ViaRiderActivity. Lifecycle order matters: onAttach supplies
 * the listener and repository, onViewCreated finds the views and builds the menu, and
 * onActivityCreated starts observing state.
 */
package via.rider.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.menu.MenuFallbackLateLoadingResultEvent;
import via.rider.bus.AppConfig;
import via.rider.bus.HeartBeatManager;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.dynamicmenu.HelpCenterMenuItemView;
import via.rider.components.dynamicmenu.InboxMenuItemView;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.components.dynamicmenu.MenuSkeletonView;
import via.rider.components.dynamicmenu.NoIconMenuItemView;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.account.menu.MenuItem;
import via.rider.frontend.account.menu.MenuMetadata;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.model.LabeledId;
import via.rider.model.MenuItemType;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.RiderConfigurationRepository.MenuViewState;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.InboxCounter;
import via.rider.util.PhotoIntentUtils;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.UserNameFormatter;

/**
 * The fragment holding the menu drawer functionality and interface (the drawer that shows buttons for screens, 
 * contact details, rider avatar etc.)
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(NavigationDrawerFragment.class);

    /**
     * Holds one view per menu type from the last build; types absent from the current metadata
     * return null, so callers check before use.
     */
    private HashMap<MenuItemType, MenuItemView> menuItemViews = new HashMap<>();

    private MenuSkeletonView menuSkeletonView;
    /**
     * Holds the previous state seen by the observer, kept to detect a late load after the skeleton
     * was shown.
     */
    private MenuViewState menuViewState;
    private View menuErrorView;
    private ViewGroup rootContainer;
    private DrawerItemSelectedListener listener;
    /**
     * True only after buildMenu placed a non-empty item list; while false, refreshMenu retries the
     * build on each resume and the observer rebuilds instead of just showing content.
     */
    private boolean menuLoaded;
    private CustomTextView usernameView;
    private CustomTextView phoneView;
    private CircleImageView profilePhotoView;
    private ImageView attentionIcon;
    private LinearLayout menuButtonsContainer;
    /**
     * Holds the source image for the photo flow, first the picked image and then the cropped
     * result. It is persisted as "selected_image" so the flow survives recreation.
     */
    private Uri imageUri;
    private UserPhotoRepository userPhotoRepository;
    protected FeatureToggleRepository featureToggleRepository;
    /**
     * Set in onAttach from the host activity; getRiderConfigurationRepository falls back to the
     * shared instance before then.
     */
    private RiderConfigurationRepository riderConfigurationRepository;

    /**
     * Lets PhotoIntentUtils launch picker and crop intents through this fragment, so their results
     * arrive in this fragment's onActivityResult.
     */
    private PhotoIntentUtils.IntentLauncher imagePickerCallback = this::startActivityForResult;

    private MenuItemView getMenuItemView(MenuItemType type) {
        return menuItemViews != null ? menuItemViews.get(type) : null;
    }

    /**
     * The fallback instance is fetched on each call and is not stored in the field.
     */
    private RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository == null ?
                RiderConfigurationRepository.getInstance(getActivity()) : riderConfigurationRepository;
    }

    /**
     * One of three display states, alongside showMenuError and showMenuLoading; each sets all
     * three views so only one panel is visible at a time.
     */
    private void showMenuContent() {
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.hide();
        rootContainer.setVisibility(View.VISIBLE);
    }

    private boolean hasInboxItem() {
        return getMenuItemView(MenuItemType.INBOX) != null;
    }

    /**
     * Rebuilds every menu view from the current metadata. Null metadata shows the error panel or
     * skeleton via handleMenuFailure, and an empty item list logs an error but still reveals the
     * content area. Otherwise the inbox goes first in the buttons container, then the ordinary
     * items in metadata order. Help center, or contact us only when there is no help center, goes
     * at the bottom of the root container.
     */
    private void buildMenu() {
        MenuMetadata menuMetadata = getRiderConfigurationRepository().getMenuMetadata();

        if (menuMetadata != null) {
            List<MenuItemView> normalMenuItems = new ArrayList<>();
            // A fresh map is made on each build, so a type dropped from the metadata stops
            // resolving and its badge and visibility updates become no-ops.
            menuItemViews = new HashMap<>();
            List<MenuItem> items = menuMetadata.getMenuItems();

            if (!ListUtils.isEmpty(items)) {
                for (MenuItem item : items) {

                    // pick the menu item view
                    String menuItemType = item.getType();
                    // Unknown type strings map to null and are skipped with a warning, so
                    // unrecognized items never get a view.
                    MenuItemType menuItem = MenuItemType.fromType(menuItemType);
                    // do not show items not supported
                    if (menuItem == null) {
                        logger.warning("Unsupported menu item: " + menuItemType);
                        continue;
                    }

                    // A URL item with a null or empty url is dropped before any view is created
                    // for it.
                    if (MenuItemType.URL.equals(menuItem)) {
                        String urlString = ObjectUtils.resolveOrNull(() -> item.getActionData().getUrl());
                        if (TextUtils.isEmpty(urlString)) {
                            logger.warning("Unsupported menu item: " + menuItemType + ", missing url");
                            continue;
                        }
                    }

                    MenuItemView menuItemView;
                    // inbox, help center and contact us are placed outside of the regular list
                    boolean placedSeparately = false;
                    FragmentActivity activity = getActivity();
                    // Inbox, help center and contact us get their own view classes and are kept
                    // out of the ordinary list; they are placed after the loop.
                    if (MenuItemType.INBOX.equals(menuItem)) {
                        menuItemView = new InboxMenuItemView(activity);
                        placedSeparately = true;
                    } else if (MenuItemType.HELP_CENTER.equals(menuItem)) {
                        menuItemView = new HelpCenterMenuItemView(activity);
                        placedSeparately = true;
                    } else if (MenuItemType.CONTACT_US.equals(menuItem)) {
                        menuItemView = new NoIconMenuItemView(activity);
                        placedSeparately = true;
                    } else {
                        menuItemView = new MenuItemView(activity);
                    }

                    menuItemView.bind(item, menuItem, activity, getRiderConfigurationRepository());
                    riderConfigurationRepository.setToolbarTitle(item, menuItem);
                    menuItemView.setOnClickListener(this);
                    // Keyed by type, so if the metadata lists a type twice the map keeps the later
                    // view, while each ordinary copy still joins the list.
                    menuItemViews.put(menuItem, menuItemView);

                    if (placedSeparately) {
                        continue;
                    }

                    normalMenuItems.add(menuItemView);

                }

                // remove old buttons
                menuButtonsContainer.removeAllViews();

                // add the inbox button first
                addMenuItem(getMenuItemView(MenuItemType.INBOX), menuButtonsContainer);

                // add new buttons
                for (MenuItemView menuItemView : normalMenuItems) {
                    // Ordinary items are added in metadata order, and each icon reload runs once
                    // the view is in the container.
                    menuButtonsContainer.addView(menuItemView);
                    menuItemView.reloadIconIfNeeded();
                }

                // add last buttons in priority order
                removeViewById(rootContainer, MenuItemType.HELP_CENTER.getViewId());
                removeViewById(rootContainer, MenuItemType.CONTACT_US.getViewId());
                // addMenuItem returns false for a null view. For example, metadata with CONTACT_US
                // but no HELP_CENTER shows contact us, while metadata with both shows only help
                // center.
                if (!addMenuItem(getMenuItemView(MenuItemType.HELP_CENTER), rootContainer)) {
                    // only add contact if help center was not found in the list
                    addMenuItem(getMenuItemView(MenuItemType.CONTACT_US), rootContainer);
                }

                menuLoaded = true;

            } else {
                // menuLoaded stays false, so refreshMenu tries again on the next resume even
                // though the content area is shown.
                logger.error("Missing menu items");
                menuLoaded = false;
            }

            showMenuContent();

        } else {
            // handleMenuFailure picks the error panel or the skeleton, and menuLoaded is cleared
            // so a later refresh rebuilds.
            handleMenuFailure();
            menuLoaded = false;
        }
    }

    /**
     * Reloads icons on every view built so far, after MenuIconRefresher's refresh; null entries
     * are skipped.
     */
    private void refreshMenuItems() {
        MenuIconRefresher.getInstance().refresh();
        if (menuItemViews != null && !menuItemViews.isEmpty()) {
            for (MenuItemView menuItemView : menuItemViews.values()) {
                if (menuItemView != null) {
                    menuItemView.reloadIconIfNeeded();
                }
            }
        }
    }

    /**
     * Stores the image at imageUri as the rider's photo: its file path is saved under the rider's
     * id in userPhotoRepository and shown in the header. An empty path or absent credentials leave
     * everything unchanged.
     */
    private void saveProfilePhoto() {
        String icon = PhotoIntentUtils.getFilePathFromUri(getActivity(), imageUri);
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        CredentialsRepository credentialsRepository = getCredentialsRepository();
        if (credentialsRepository != null &&
                credentialsRepository.getCredentials() != null &&
                credentialsRepository.getCredentials().get() != null) {

            long userId = getCredentialsRepository().getCredentials().get().getId();
            // refreshProfilePhoto reads this entry back on each resume, so the chosen photo keeps
            // appearing.
            userPhotoRepository.add(new LabeledId(userId, icon));

            DrawableRequestBuilder builder = Glide.with(ViaRiderApplication.getInstance()).load(icon);
            // RESULT caches the transformed, center-cropped image on disk rather than the source,
            // matching the request in refreshProfilePhoto.
            builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            builder.placeholder(R.drawable.ic_default_user_icon);
            builder.centerCrop();
            builder.dontAnimate();
            builder.into(profilePhotoView);
        }
    }
    /**
     * Shows the error view once the menu failed to load and no more retries are pending.
     */
    private void showMenuError() {
        logger.error("Missing menu metadata and finished retries");
        menuErrorView.setVisibility(View.VISIBLE);
        menuSkeletonView.hide();
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * Separates a final failure from a load still in progress, based on the repository's
     * configuration state.
     */
    private void handleMenuFailure() {
        if (getRiderConfigurationRepository().isConfigurationFailed()) {
            showMenuError();

        } else {
            showMenuLoading();

        }
    }

    private void showMenuLoading() {
        logger.error("Missing menu metadata but keep retrying");
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.show();
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * Shows scheduled rides only when prescheduling is allowed. It is re-evaluated on every
     * refreshMenu, so the item follows the toggle's current value; nothing happens when the menu
     * has no such item.
     */
    private void updateScheduledRidesVisibility() {
        MenuItemView menuItemView = getMenuItemView(MenuItemType.SCHEDULED_RIDES);
        if (menuItemView != null) {
            int visibility = featureToggleRepository.allowPreschedulingRides() ?
                    View.VISIBLE : View.GONE;
            setViewVisibility(menuItemView, visibility);
        }
    }

    /**
     * Recreates userPhotoRepository and redraws account info from the cached response. It then
     * shows the stored photo with the selected border, or the default icon with the unselected
     * border. Without credentials the session is logged out, which requires the host to be a
     * ViaRiderActivity.
     */
    private void refreshProfilePhoto() {
        userPhotoRepository = new UserPhotoRepository(getActivity());
        AccountResponse accountDetailsResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        showAccountInfo(accountDetailsResponse);
        Optional<Credentials> credentials = getCredentialsRepository().getCredentials();
        if (credentials.isPresent()) {
            long userId = credentials.get().getId();
            LabeledId userPhoto = userPhotoRepository.getUserPhotoById(userId);
            if (userPhoto != null && !TextUtils.isEmpty(userPhoto.getLabel())) {
                DrawableRequestBuilder builder = Glide
                        .with(ViaRiderApplication.getInstance())
                        .load(userPhoto.getLabel());
                builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                builder.placeholder(R.drawable.ic_default_user_icon);
                builder.centerCrop();
                builder.dontAnimate();
                builder.into(profilePhotoView);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_selected_bg_color));
            } else {
                profilePhotoView.setImageResource(R.drawable.ic_default_user_icon);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_unselected_bg_color));
            }
        } else {
            SessionLogoutUtils.logout((ViaRiderActivity) getActivity());
        }
    }

    /**
     * Null-safe because any menu item may be absent from the metadata.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // restart with a new view.
        riderConfigurationRepository.getMenuViewState().observe(getViewLifecycleOwner(), newState -> {
            logger.debug("menuViewState: " + newState);

            // Compares against the previous state before it is overwritten below. LOADING then
            // LOADED logs a "success" late-loading event, LOADING then FAILED logs "fail", and any
            // other pair logs nothing.
            if (MenuViewState.LOADING.equals(menuViewState)) {
                if (MenuViewState.LOADED.equals(newState)) {
                    RiderAnalytics.trackEvent(new MenuFallbackLateLoadingResultEvent("success"));

                } else if (MenuViewState.FAILED.equals(newState)) {
                    RiderAnalytics.trackEvent(new MenuFallbackLateLoadingResultEvent("fail"));

                }
            }
            menuViewState = newState;

            // With a menu available, already built content is reused unless the state is CHANGED,
            // which forces a rebuild. Without a menu, FAILED shows the error panel, LOADING shows
            // the skeleton, and other states leave the display as it is.
            if (riderConfigurationRepository.isMenuExists()) {
                if (menuLoaded && !MenuViewState.CHANGED.equals(newState)) {
                    showMenuContent();

                } else {
                    // menu should be built "live"
                    buildMenu();

                }

            } else if (MenuViewState.FAILED.equals(newState)) {
                showMenuError();

            } else if (MenuViewState.LOADING.equals(newState)) {
                showMenuLoading();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 203 is handled as the crop screen's result. 10 and 11 both start a crop: 10 on the
            // uri in the result intent, and 11 on whatever imageUri already holds.
            case 203:
                handleCropResult(resultCode, resultIntent);
                break;

            case 10:
                // the user picked a picture
                imageUri = resultIntent.getData();
                PhotoIntentUtils.startImageCrop(getActivity(), imageUri, imagePickerCallback);
                break;

            case 11:
                PhotoIntentUtils.startImageCrop(getActivity(), imageUri, imagePickerCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // The host must implement DrawerItemSelectedListener; otherwise attaching fails with
            // an IllegalAccessError, which is an Error rather than an exception.
            this.listener = (DrawerItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalAccessError("Activity MUST implement IDrawerItemSelectedListener");
        }

        // This also requires the host to be a ViaRiderActivity, or the cast fails.
        this.riderConfigurationRepository = ((ViaRiderActivity)getActivity()).getRiderConfigurationRepository();
    }

    @Override
    public void onClick(View v) {
        logger.info("Click");
        // menuTopLayout is the header, and tvContactSupport and btnTryAgain sit in the error
        // panel; any other click source is expected to be a menu item view.
        if (v.getId() == R.id.menuTopLayout) {
            logger.info("Click on edit profile");
            //navigate to edit profile screen
            openMenuItem(MenuItemType.EDIT_PROFILE);
        } else if (v.getId() == R.id.tvContactSupport) {
            openMenuItem(MenuItemType.FEEDBACK);
            EventsLogger.logCustomEvent("menu_fallback_contact_support_click", MParticle.EventType.Navigation);
        } else if (v.getId() == R.id.btnTryAgain) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ViaRiderActivity) {
                ((ViaRiderActivity) activity).refreshRiderAccount();
                EventsLogger.logCustomEvent("menu_fallback_retry_click", MParticle.EventType.Navigation);
                // Refreshes the account on the host and tells the repository that configuration
                // loading restarted; a host that is not a ViaRiderActivity ignores the retry.
                getRiderConfigurationRepository().onLoadingConfiguration();
            }
        } else if (v instanceof MenuItemView) {
            MenuItemView menuItemView = (MenuItemView) v;
            MenuItemType menuItemType = menuItemView.getNavigationDrawerItem();
            logger.info("Click on " + menuItemType);
            // Passes the item's bound metadata, whereas openMenuItem sends null.
            dispatchMenuItem(menuItemType, menuItemView.getMenuItem());

            Map<String, String> params = new HashMap<>();
            params.put("item_name", menuItemType.getAnalyticsName());
            // Reports "Yes" only for BOARDED; any other ride status, including none, gives "No".
            params.put("while_in_ride", HeartBeatManager.getInstance().getCurrentRideStatus() == RideStatus.BOARDED ? "Yes" : "No");
            EventsLogger.logCustomEvent("sidemenu_item_click", MParticle.EventType.Other, params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        // Restores the uri saved by onSaveInstanceState, so a crop started before recreation still
        // has its source.
        if (savedInstanceState != null && savedInstanceState.getString("selected_image") != null) {
            imageUri = Uri.parse(savedInstanceState.getString("selected_image"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailVerifiedEvent(EmailVerifiedEvent event) {
        // The attention icon shows only while the cached account's email state is NOT_VERIFIED;
        // any other or missing state hides it.
        AccountResponse accountDetailsResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (accountDetailsResponse != null && accountDetailsResponse.getRiderAccount().getEmailVerificationState() != null
                && VerificationState.NOT_VERIFIED.equals(accountDetailsResponse.getRiderAccount().getEmailVerificationState().getState())) {
            attentionIcon.setVisibility(View.VISIBLE);
        } else {
            attentionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies account data to the drawer. It runs on bus events and once directly from
     * onViewCreated, and a null response changes nothing.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(AccountResponse accountResponse) {
        logger.debug("DrawerOptions: onGetAccountResponse.");
        if (accountResponse != null) {
            // update menu account info
            showAccountInfo(accountResponse);

            // manage the Via Pass section visibility
            MenuItemView viaPassMenuItem = getMenuItemView(MenuItemType.VIAPASS);
            // showing ViaPass menu only if subscription details are valid
            List<SubscriptionOption> subscriptionPurchaseOptions = accountResponse.getSubscriptionPurchaseOptions();
            // For example, empty purchase options with an active subscription still show VIAPASS,
            // while no options and no subscription hide it.
            if ((subscriptionPurchaseOptions != null && !accountResponse.getSubscriptionPurchaseOptions().isEmpty()) ||
                    accountResponse.getRiderAccount().getActiveSubscription() != null) {
                setViewVisibility(viaPassMenuItem, View.VISIBLE);
                logger.debug("DrawerOptions: onGetAccountResponse, show viaPass menu");

                // These dimensions are read here on the main thread, before the background task,
                // which uses them as the target size.
                final int headerWidth = getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_width);
                final int headerHeight = getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_height);
                // Preloads each purchase option's header image into Glide's cache at the brand
                // icon size, on a background thread.
                AsyncTask.execute(() -> {
                    // an active subscription may come without purchase options
                    if (accountResponse.getSubscriptionPurchaseOptions() == null) {
                        return;
                    }
                    for (SubscriptionOption subscription : accountResponse.getSubscriptionPurchaseOptions()) {
                        if (!TextUtils.isEmpty(subscription.getHeaderImageUrl())) {
                            Future submit = Glide.with(ViaRiderApplication.getInstance())
                                    .load(subscription.getHeaderImageUrl())
                                    .into(headerWidth, headerHeight);
                            try {
                                // Blocks the background thread until this image finishes, so
                                // images load one after another; a failure is logged and the loop
                                // continues.
                                submit.get();
                            } catch (InterruptedException | ExecutionException e) {
                                logger.error(e.getMessage());
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } else {
                logger.debug("DrawerOptions: onGetAccountResponse, hide viaPass menu");
                setViewVisibility(viaPassMenuItem, View.GONE);
            }

            logger.debug("DrawerOptions: onGetAccountResponse, update billing menu");
            // Billing is shown only for a paid billing type, whatever this response contains.
            setViewVisibility(getMenuItemView(MenuItemType.BILLING),
                    AppConfig.AccountConfig.hasPaidBillingType() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Update the Inbox badge
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        // Skipped when the menu has no inbox item, since the badge lives on that view.
        if (hasInboxItem()) {
            int count = InboxCounter.getUnreadCount();
            setInboxBadge(count);
            logger.debug("INBOX_CHECK, setInboxBadge2 = " + count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent event) {
        logger.debug("Prescheduled rides badge count change. New value = " + event.getIndex());
        // The event's index is used as the upcoming-rides count.
        setScheduledRidesBadge(event.getIndex());
    }

    @Override
    public void onResume() {
        // Each resume redraws the header and icons, and retries the menu if it never loaded.
        super.onResume();
        refreshProfilePhoto();
        refreshMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null uri is saved; onCreate restores it under the same key.
        if (imageUri != null) {
            outState.putString("selected_image", imageUri.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhotoRepository = new UserPhotoRepository(getActivity());
        featureToggleRepository = new FeatureToggleRepository(getActivity());
        rootContainer = (ViewGroup) view.findViewById(R.id.rlRootDrawerContainer);
        menuButtonsContainer = (LinearLayout) view.findViewById(R.id.drawer_buttons_container);
        usernameView = (CustomTextView) view.findViewById(R.id.drawer_username);
        phoneView = (CustomTextView) view.findViewById(R.id.drawer_phone);
        RelativeLayout menuTopLayout = (RelativeLayout) view.findViewById(R.id.menuTopLayout);
        menuTopLayout.setOnClickListener(this);
        profilePhotoView = (CircleImageView) view.findViewById(R.id.drawer_profile_photo);
        attentionIcon = (ImageView) view.findViewById(R.id.ivAttention);
        menuSkeletonView = (MenuSkeletonView) view.findViewById(R.id.menuSkeletonView);
        menuErrorView = view.findViewById(R.id.tvMenuError);
        menuErrorView.findViewById(R.id.tvContactSupport).setOnClickListener(this);
        menuErrorView.findViewById(R.id.btnTryAgain).setOnClickListener(this);

        // Needs the views found above and the repository from onAttach; it runs before the inbox
        // check below so that check sees the new map.
        buildMenu();

        // add status bar height dynamically
        menuTopLayout.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);

        ImageView ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        ivBackground.setImageResource(AppConfig.MenuConfig.getMenuBgIconResId());

        RelativeLayout.LayoutParams menuButtonsLp = (RelativeLayout.LayoutParams) menuButtonsContainer.getLayoutParams();

        // If there is an Inbox item, remove offset, otherwise add top margin
        MenuItemView inboxMenuItemView = getMenuItemView(MenuItemType.INBOX);
        // With an inbox item the buttons container sits flush at the top; without one it gets the
        // menu_var_margin_top offset. The unread count is applied at once rather than waiting for
        // an InboxCountChangeEvent.
        if (hasInboxItem()) {
            setViewVisibility(inboxMenuItemView, View.VISIBLE);
            menuButtonsLp.setMargins(0, 0, 0, 0);

            int count = InboxCounter.getUnreadCount();
            setInboxBadge(count);
            logger.debug("INBOX_CHECK, setInboxBadge = " + count);

        } else {
            menuButtonsLp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.menu_var_margin_top), 0, 0);
            setViewVisibility(inboxMenuItemView, View.GONE);

        }

        updateScheduledRidesVisibility();
        // Applies the cached account response immediately instead of waiting for a bus event.
        onGetAccountResponse(ViaRiderApplication.getInstance().getDataComponent().getAccountResponse());
    }

    /**
     * Created on first use and then reused.
     */
    private CredentialsRepository getCredentialsRepository() {
        if (credentialsRepository == null) {
            credentialsRepository = new CredentialsRepository(getActivity());
        }

        return credentialsRepository;
    }

    private CredentialsRepository credentialsRepository;

    /**
     * A null response does nothing, and missing phone details keep the previous phone text.
     */
    public void showAccountInfo(AccountResponse accountDetailsResponse) {
        if (accountDetailsResponse != null) {
            ProfileForm riderProfile = accountDetailsResponse.getRiderAccount().getRiderProfile();

            if (usernameView != null) {
                String userName = UserNameFormatter.formatUserName(getActivity(),
                        getRiderConfigurationRepository(), riderProfile.getName());
                usernameView.setText(userName);
            }
            if (phoneView != null) {
                if (riderProfile.getContact().getPhoneDetails() != null) {
                    phoneView.setText(riderProfile.getContact().getPhoneDetails().getE164Format());
                }
            }
            if (accountDetailsResponse.getRiderAccount().getEmailVerificationState() != null
                    && VerificationState.NOT_VERIFIED.equals(accountDetailsResponse.getRiderAccount().getEmailVerificationState().getState())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the badge only for a count above zero, and colors the counter in the formatted string
     * from index 1 to 1 plus its digit count. For example, 12 gives "12", colored over indices 1
     * and 2.
     */
    private void setScheduledRidesBadge(int count) {
        MenuItemView menuItemView = getMenuItemView(MenuItemType.SCHEDULED_RIDES);
        // A detached fragment cannot resolve the color, so the update is skipped.
        if (menuItemView == null || getActivity() == null) {
            return;
        }

        String counter = String.valueOf(count);
        menuItemView.setBadgeVisibility(count > 0 ? View.VISIBLE : View.GONE);

        String text = getString(R.string.menu_next_journeys_counter, counter);
        Spannable message = new SpannableString(text);
        message.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorNotification)),
                1, 1 + counter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItemView.setBadgeText(message);
    }

    private void removeViewById(ViewGroup container, int viewId) {
        View viewToRemove = container.findViewById(viewId);
        if (viewToRemove != null) {
            container.removeView(viewToRemove);
        }
    }

    /**
     * Returns whether a view was added, which lets buildMenu fall back from help center to contact
     * us.
     */
    private boolean addMenuItem(MenuItemView menuItem, ViewGroup rootContainer) {
        if (menuItem != null) {
            rootContainer.addView(menuItem);
            menuItem.reloadIconIfNeeded();
            return true;

        } else {
            return false;

        }
    }

    /**
     * Icons are refreshed first; the menu is then rebuilt only if the last build did not complete.
     */
    public void refreshMenu() {
        // refresh icons when returning from background from all menu items that use icons from backend
        refreshMenuItems();

        // try to load menu metadata again if needed
        if (!menuLoaded) {
            buildMenu();
        }

        updateScheduledRidesVisibility();
    }

    protected void openMenuItem(MenuItemType navigationDrawerItem) {
        dispatchMenuItem(navigationDrawerItem, null);
    }

    protected void dispatchMenuItem(MenuItemType navigationDrawerItem, MenuItem metadata) {
        // A null listener drops the selection.
        if (listener != null) {
            listener.onDrawerItemSelected(navigationDrawerItem, metadata);
        }
    }

    private void handleCropResult(int resultCode, Intent resultIntent) {
        CropImageView.CropResult result = CropImage.getActivityResult(resultIntent);
        if (resultCode == Activity.RESULT_OK) {
            // A successful crop replaces imageUri with the cropped image's uri before saving.
            imageUri = result.getUri();
        } else if (resultCode == 204) {
            Toast.makeText(getContext(), result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            logger.error(result.getError().getMessage());
        }
        // Runs in every case; when the crop did not succeed, imageUri still holds the earlier
        // source.
        saveProfilePhoto();
    }

    private void setInboxBadge(int count) {
        MenuItemView menuItemView = getMenuItemView(MenuItemType.INBOX);
        if (menuItemView != null) {
            // The label comes from the item's metadata, so a label "Inbox" with 3 unread becomes
            // "Inbox (3)", and zero restores the plain label.
            String titleText = menuItemView.getMenuItem().getLabel();
            menuItemView.setBadgeVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 0) {
                menuItemView.setTitleText(String.format("%s (%s)",titleText,count) );
            } else {
                menuItemView.setTitleText(titleText);
            }
        }
    }
}
