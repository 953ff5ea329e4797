/*
 * Keeps the rider configuration from the app config response in shared preferences: legal links,
 * feature flags, splash metadata, menu metadata with its save time, the locale the menu was
 * fetched in, and toolbar titles. A single process-wide instance also holds a LiveData menu view
 * state. That state moves between LOADING, LOADED, FAILED and CHANGED as callers report fetch
 * progress and as save compares new menu metadata with the stored copy. Menu metadata older than
 * 120 days is dropped when the instance is built, and feature checks and analytics states are
 * derived from whatever menu metadata is stored at call time.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.analytics.menu.MenuMetadataResultEvent;
import via.rider.bus.AppPreferences;
import via.rider.fragments.MenuMetadataObserver;
import via.rider.frontend.account.AppFeatureFlags;
import via.rider.frontend.account.LegalLinks;
import via.rider.frontend.account.menu.MenuItem;
import via.rider.frontend.account.menu.MenuMetadata;
import via.rider.frontend.model.splash.SplashMetaData;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.MenuItemType;

/**
 * This repository holds data received from the rider configuration API response.
 * All retrieved data is saved in shared preferences.
 */
public class RiderConfigurationRepository extends BaseRepository {

    /**
     * Default link templates in which %s is replaced with the server base url from AppPreferences,
     * so a base of B gives B/account/rider/faq/get for the FAQ.
     */
    public static final String DEFAULT_PRIVACY_POLICY_URL = "%s/account/rider/legal/privacy/get";
    public static final String DEFAULT_TERMS_OF_USE_URL = "%s/account/rider/legal/terms/get";
    public static final String DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL = "%s/account/rider/legal/subscription/get";
    public static final String DEFAULT_RIDER_FAQ_URL = "%s/account/rider/faq/get";
    private static final String RIDER_CONFIGURATION_PRIVACY_POLICY_LINK = "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK";
    private static final String RIDER_CONFIGURATION_FAQ_LINK = "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK";
    private static final String RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK";
    private static final String RIDER_CONFIGURATION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK";
    private static final String RIDER_CONFIGURATION_APP_CONFIG = "via.rider.repository.RIDER_CONFIGURATION_APP_CONFIG";
    private static final String RIDER_CONFIGURATION_SPLASH_METADATA = "via.rider.repository.RIDER_CONFIGURATION_SPLASH_METADATA";
    private static final String RIDER_CONFIGURATION_MENU_METADATA = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA";
    /**
     * Time in milliseconds at which menu metadata was last written, read by the age check in the
     * constructor.
     */
    private static final String RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP";
    // Saved menu metadata older than this many days is cleared.
    private static final int RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS = 120;
    private static final String RIDER_CONFIGURATION_LOCALE = "via.rider.repository.RIDER_CONFIGURATION_LOCALE";
    private static final String RIDER_CONFIGURATION_PREFS = "via.rider.repository.RIDER_CONFIGURATION_PREFS";
    private static final String RIDER_CONFIGURATION_FINISHED_RETRIES = "via.rider.repository.RIDER_CONFIGURATION_FINISHED_RETRIES";
    public static final String FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    public static final String HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    public static final String MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    public static final String PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    public static final String VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    public static final String SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE";
    public static final String HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    public static final String RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    public static final String BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE";
    public static final String INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE";

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(RiderConfigurationRepository.class);

    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static RiderConfigurationRepository sInstance;

    /**
     * LiveData.setValue must run on the main thread, so every method here that sets this state,
     * the constructor included, has to be called there.
     */
    private MutableLiveData<MenuViewState> mMenuViewState;
    /**
     * Set by save and held only in memory, so it reflects whether a response was saved since this
     * instance was created in the current process.
     */
    private boolean isRiderConfigurationResponseSaved;

    /**
     * Stale metadata is cleared before the existence check, so a menu that is too old starts the
     * state at LOADING rather than LOADED.
     */
    private RiderConfigurationRepository(Context context) {
        super(context, RIDER_CONFIGURATION_PREFS);
        mMenuViewState = new MutableLiveData<>();
        clearMenuMetadataIfTooOld();
        if (isMenuExists()) {
            onConfigurationFetched();
        } else {
            mMenuViewState.setValue(MenuViewState.LOADING);
        }
    }

    /**
     * A timestamp of 0 means metadata was never saved, so the check is skipped. The limit is 120
     * days, or 10,368,000,000 ms, and metadata saved 121 days ago is cleared. Clearing goes
     * through saveMenuMetadata(null), which also stamps the current time, so the check does not
     * fire again for another 120 days.
     */
    private void clearMenuMetadataIfTooOld() {
        long menuMetadataTimestamp = getLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, 0);
        long now = System.currentTimeMillis();

        if (menuMetadataTimestamp > 0 && now - menuMetadataTimestamp > TimeUnit.DAYS.toMillis(RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS)) {
            LOGGER.info("Menu metadata it too old, we need to clear it from our shared preferences");
            saveMenuMetadata(null);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RiderConfigurationRepository(context);
        }
        return sInstance;
    }

    private String getLocale() {
        return getString(RIDER_CONFIGURATION_LOCALE, null);
    }

    /**
     * Missing metadata or an empty item list counts as disabled. Otherwise each item's type string
     * is mapped through MenuItemType.fromString, and the first match returns true.
     */
    private boolean isFeatureEnabled(MenuItemType type) {
        List<MenuItem> menuItems = ObjectUtils.resolveOrNull(() -> getMenuMetadata().getMenuItems());
        if (menuItems == null || menuItems.isEmpty()) {
            return false;
        }

        for (MenuItem menuItem : menuItems) {
            MenuItemType menuItemType = MenuItemType.fromString(menuItem.getType());
            if (type.equals(menuItemType)) {
                return true;
            }
        }
        return false;
    }

    private void onConfigurationFetched() {
        mMenuViewState.setValue(MenuViewState.LOADED);
    }

    /**
     * The timestamp is refreshed even when the metadata is null.
     */
    private void saveMenuMetadata(MenuMetadata menuMetadata) {
        saveObject(RIDER_CONFIGURATION_MENU_METADATA, menuMetadata);
        setLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, System.currentTimeMillis());
    }

    private void setLocale(String locale) {
        setString(RIDER_CONFIGURATION_LOCALE, locale);
    }

    @Nullable
    public AppFeatureFlags getAppConfigurationMap() {
        return getObject(RIDER_CONFIGURATION_APP_CONFIG, AppFeatureFlags.class);
    }

    /**
     * Returns the stored link, with the default template, filled in with the current server base
     * url, given as the fallback. The other three link getters follow the same pattern.
     */
    public String getFaqLink() {
        String defaultFaqLink = String.format(
                DEFAULT_RIDER_FAQ_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl());
        return getString(RIDER_CONFIGURATION_FAQ_LINK, defaultFaqLink);
    }

    /**
     * Returns the raw type strings of the stored items in their order. When the metadata or its
     * items are missing, the result is an empty list, never null.
     */
    public List<String> getMenuItemList() {
        List<String> menuItemsList = new ArrayList<>();

        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata != null) {
            List<MenuItem> menuItems = menuMetadata.getMenuItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (MenuItem menuItem : menuItems) {
                    menuItemsList.add(menuItem.getType());
                }
            }
        }

        return menuItemsList;
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return getObject(RIDER_CONFIGURATION_MENU_METADATA, MenuMetadata.class);
    }

    /**
     * With no metadata the result is failed_no_menu_items if the view state is FAILED and loading
     * otherwise. Metadata with at least one item gives loaded, and metadata with a null or empty
     * item list gives failed_no_menu_items.
     */
    public String getMenuStateForAnalytics() {
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata == null) {
            return isConfigurationFailed() ? "failed_no_menu_items" : "loading";
        }
        List<MenuItem> menuItems = menuMetadata.getMenuItems();
        return menuItems != null && !menuItems.isEmpty() ? "loaded" : "failed_no_menu_items";
    }

    public MutableLiveData<MenuViewState> getMenuViewState() {
        return mMenuViewState;
    }

    public String getPrivacyPolicyLink() {
        String defaultPrivacyPolicyLink = String.format(
                DEFAULT_PRIVACY_POLICY_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl());
        return getString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, defaultPrivacyPolicyLink);
    }

    public SplashMetaData getSplashMetaData() {
        return getObject(RIDER_CONFIGURATION_SPLASH_METADATA, SplashMetaData.class);
    }

    public String getSubscriptionTermsOfUseLink() {
        String defaultSubscriptionTermsOfUseLink = String.format(
                DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl());
        return getString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, defaultSubscriptionTermsOfUseLink);
    }

    public String getTermsOfUseLink() {
        String defaultTermsOfUseLink = String.format(
                DEFAULT_TERMS_OF_USE_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl());
        return getString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, defaultTermsOfUseLink);
    }

    /**
     * Returns null when no title was saved under the key.
     */
    public String getToolbarTitle(String key) {
        return getString(key, null);
    }

    public boolean isConfigurationFailed() {
        return MenuViewState.FAILED.equals(mMenuViewState.getValue());
    }

    public boolean isFreeRidesEnabled() {
        return isFeatureEnabled(MenuItemType.FREE_RIDES);
    }

    public boolean isInboxEnabled() { return isFeatureEnabled(MenuItemType.INBOX); }

    public boolean isMenuExists() {
        // Falls back to false when the metadata or its item list is missing, so only a stored
        // non-empty list counts.
        Boolean isMenuExists = ObjectUtils.resolveOrElse(() -> !getMenuMetadata().getMenuItems().isEmpty(), false);
        return isMenuExists;
    }

    public boolean isReferFriendsEnabled() {
        return isFeatureEnabled(MenuItemType.SHARE);
    }

    public boolean isRideCreditEnabled() {
        return isFeatureEnabled(MenuItemType.RIDE_CREDIT);
    }

    public void onAllRetriesFailed() {
        mMenuViewState.setValue(MenuViewState.FAILED);
    }

    /**
     * Reads the menu that save stored. With a non-empty menu the state becomes LOADED, unless it
     * is already CHANGED, which is kept so observers still see the change. With no menu the state
     * becomes FAILED.
     */
    public void onConfigurationReceived() {
        if (isMenuExists()) { // true if the menu item list is not empty
            // A CHANGED state is not overwritten here.
            if (!MenuViewState.CHANGED.equals(mMenuViewState.getValue())) {
                mMenuViewState.setValue(MenuViewState.LOADED);
            }
        } else {
            mMenuViewState.setValue(MenuViewState.FAILED);
        }

    }

    public void onLoadingConfiguration() {
        mMenuViewState.setValue(MenuViewState.LOADING);
    }

    /**
     * Legal links are written only when the links object is present. The feature flag map is
     * stored even when null, which replaces any earlier value. Menu metadata is stored only when
     * it is valid and differs from the stored copy by city, version or locale.
     */
    public void save(@NonNull AppConfigResponse appConfigResponse) {
        isRiderConfigurationResponseSaved = true;
        LOGGER.verbose("updated rider configuration");
        LegalLinks legalLinks = appConfigResponse.getLinks();
        if (legalLinks != null) {
            setString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, legalLinks.getPrivacyPolicyLink());
            setString(RIDER_CONFIGURATION_FAQ_LINK, legalLinks.getFaqLink());
            setString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, legalLinks.getSubscriptionTermsOfUseLink());
            setString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, legalLinks.getTermsOfUseLink());
        }

        AppFeatureFlags appConfigurationMap = appConfigResponse.getAppConfigurationMap();
        saveObject(RIDER_CONFIGURATION_APP_CONFIG, appConfigurationMap);
        if (appConfigurationMap != null) {
            // SplashMetaData is also saved under its own key
            saveObject(RIDER_CONFIGURATION_SPLASH_METADATA, appConfigurationMap.getSplashMetaData());
        }

        // Repository needs to check if there is a change in menu items or not, and based on that inform user.
        MenuMetadata newMenuMetaData = appConfigResponse.getMenuMetadata();
        // Null or invalid metadata skips this whole block, leaving the stored menu, the locale and
        // the view state unchanged.
        if (newMenuMetaData != null && newMenuMetaData.isValid()) {
            long newCityId = (long) newMenuMetaData.getCityId();
            long newVersion = newMenuMetaData.getVersion();

            MenuMetadata oldMenuMetaData = getMenuMetadata();

            boolean shouldUpdateMenuData = true;
            boolean wasMenuChanged = false;
            String newLocale = LocaleUtils.getLocale(ViaRiderApplication.getInstance());

            // Suppose the stored menu is city 5, version 3. A new city 5, version 3 or lower, with
            // the same stored locale keeps the old menu. The same city and version with a
            // different locale updates and marks CHANGED, and with no stored locale it updates
            // without CHANGED. City 6 or version 4 updates and marks CHANGED. With no valid stored
            // menu, the new one is saved without CHANGED.
            if (oldMenuMetaData != null && oldMenuMetaData.isValid()) {
                long oldCityId = (long) oldMenuMetaData.getCityId();
                long oldVersion = oldMenuMetaData.getVersion();
                if (newCityId == oldCityId && newVersion <= oldVersion) {
                    String oldLocale = getLocale();
                    if (!TextUtils.isEmpty(oldLocale)) {
                        if (oldLocale.equals(newLocale)) {
                            shouldUpdateMenuData = false;
                        } else {
                            wasMenuChanged = true;
                        }
                    }
                } else {
                    wasMenuChanged = true; // City or version changed - menu changed.
                }
            }

            // The observer is notified only when the stored menu is replaced.
            if (shouldUpdateMenuData) {
                saveMenuMetadata(newMenuMetaData);
                // notify about the new menu metadata
                MenuMetadataObserver.getInstance().onMenuMetadataUpdated(newMenuMetaData);
                if (wasMenuChanged) {
                    mMenuViewState.setValue(MenuViewState.CHANGED);
                }
            }

            // The locale is saved on every valid response, so the next comparison uses this
            // response's locale.
            setLocale(newLocale);
            // Analytics reports success only when the new metadata has at least one item.
            String resultStatus = !ListUtils.isEmpty(newMenuMetaData.getMenuItems()) ? "success" : "no_menu_items";
            MenuMetadataResultEvent menuMetadataResultEvent = new MenuMetadataResultEvent(resultStatus);
            RiderAnalytics.trackEvent(menuMetadataResultEvent);

            LOGGER.verbose("updated rider configuration with menu metadata");
        } else {
            LOGGER.error("Menu metadata is not valid: " + newMenuMetaData);
            // Metadata that is present and invalid but still has items is only logged, and no
            // analytics event is sent.
            if (newMenuMetaData == null) {
                RiderAnalytics.trackEvent(new MenuMetadataResultEvent("no_menu_metadata"));
            } else if (ListUtils.isEmpty(newMenuMetaData.getMenuItems())) {
                RiderAnalytics.trackEvent(new MenuMetadataResultEvent("no_menu_items"));
            }
        }
    }

    /**
     * Stores the item's label as a toolbar title under the key its type provides. Nothing is
     * written if either the key or the label is empty, so an earlier title stays in place.
     */
    public void setToolbarTitle(MenuItem menuItem, MenuItemType menuItemType) {
        String key = menuItemType.getToolbarTitleKey();
        String value = menuItem.getLabel();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            setString(key, value);
        }
    }

    public boolean wasResponseReceivedInCurrentSession() {
        return isRiderConfigurationResponseSaved;
    }

    /**
     * LOADING while a fetch is pending, LOADED when a menu is stored, FAILED when no menu exists
     * after retries or a response, and CHANGED when save replaced a differing stored menu.
     */
    public enum MenuViewState {LOADED, FAILED, LOADING, CHANGED}

}
