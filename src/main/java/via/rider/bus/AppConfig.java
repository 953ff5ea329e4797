/*
 * Reads the app's feature configuration from the bundled config.json, parses it once with Jackson
 * and keeps it in one static field that every getter shares. The nested static classes group the
 * getters by screen or feature, and each one falls back to a hardcoded default when no
 * configuration could be parsed. Icon getters turn a configured drawable name into a resource id
 * at call time, or use a bundled drawable when no name is set. Account state comes from the
 * application's data component instead of the file.
 */
package via.rider.bus;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dc.micro_transit.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.config.CountryInfo;
import via.rider.config.FrameworkType;
import via.rider.config.MapZoomConfig;
import via.rider.config.RiderConfigModel;
import via.rider.config.StartupConfigs;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.geo.City;
import via.rider.frontend.model.location.GeoPoint;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CityRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.FileUtils;

public class AppConfig {

    /**
     * Stays null until the first successful parse, so it doubles as the "already loaded" flag for
     * getConfig.
     */
    private static RiderConfigModel config;
    private static final ViaLogger logger = ViaLogger.getLogger(AppConfig.class);

    public static String getAppName() {
        return ObjectUtils.resolveOrNull(() -> (getConfig().getAppName()));
    }

    public static StartupConfigs getTemplates2() {
        return getConfig().getTemplates();
    }

    /**
     * Loads lazily on first use; if the file is empty or fails to parse, config stays null and the
     * next call tries to load it again, so callers must handle a null result.
     */
    public static RiderConfigModel getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    private static void loadConfig() {

        // An empty or missing file skips parsing entirely and leaves config null.
        String fileContent = FileUtils.readFile(ViaRiderApplication.getInstance(), "config.json");

        if (!TextUtils.isEmpty(fileContent)) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so a config file with extra keys still
                // parses instead of throwing.
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                config = objectMapper.readValue(fileContent, RiderConfigModel.class);
                logger.debug("CHECK_CONFIGS, platforms = " + config);
            } catch (IOException e) {
                // A parse failure is only logged; config stays null and the feature getters return
                // their defaults.
                logger.error("Exception when parsing config file", e);
            }
        }
    }

    public static class PickupDropoffConfig {
        public static boolean isAllowPaxChangeOutOfPolygon() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSetPickupDropoff().allowPaxChangeOutOfPolygon();

            }

            // Without a parsed config, changing pickup or dropoff outside the polygon is
            // disallowed.
            return false;
        }
        
        public static boolean shouldAutoOpenSearchBar() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSetPickupDropoff().autoOpenSearchBarForDo();
            }

            return false;
        }

        /**
         * A configured name is looked up as a drawable in the app package; with no name, the
         * bundled out-of-zone pin is used. A name that matches no drawable makes getIdentifier
         * return 0 rather than the bundled icon.
         */
        public static int getOozPinIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getSetPickupDropoff().getIconNameOOZ();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_ooz_pin_head;
        }

        @DrawableRes
        public static int getReassigningIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getSetPickupDropoff().getIconNameReassigning();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_ertic_marker;
        }

        public static int getSetDropoffIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getSetPickupDropoff().getIconNameSetDropoff();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_do_pin_head;
        }

        public static int getSetPickupIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getSetPickupDropoff().getIconNameSetPickup();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_pu_pin_head;
        }

        public static boolean shouldShowPremiseFirst() {
            // Resolves through ObjectUtils.resolveOrElse with false as the fallback value.
            return ObjectUtils.resolveOrElse(() -> AppConfig.getConfig().getFeatures().getAddressConfiguration().shouldShowPremiseBeforeAddress(), false);
        }
    }

    public static class AccountConfig {
        /**
         * True only when an account response and rider account exist and the billing type is
         * anything other than RequirementLevel.NONE.
         */
        public static boolean hasPaidBillingType() {
            AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            return accountResponse != null &&
                    accountResponse.getRiderAccount() != null &&
                    !RequirementLevel.NONE.equals(ViaRiderApplication.getInstance().getDataComponent().getAccountResponse().getRiderAccount().getAccountBalance().getBillingType());
        }
    }

    public static class KioskConfig {
        /**
         * Kiosk auto-logout timings in seconds, used when no A/B value overrides them.
         */
        public static final int DEFAULT_INACTIVITY_WAIT_SECONDS = 60;
        /**
         * The other kiosk defaults are also in seconds: the countdown shown after inactivity, the
         * wait after a booking and the countdown shown after a booking.
         */
        public static final int DEFAULT_AFTER_INACTIVITY_MODAL_COUNTDOWN = 15;
        public static final int DEFAULT_AFTER_BOOKING_WAIT_SECONDS = 10;
        public static final int DEFAULT_AFTER_BOOKING_MODAL_COUNTDOWN = 15;

        /**
         * The kiosk block is null-checked because it may be absent from the file, in which case
         * kiosk mode is off.
         */
        public static boolean isKioskModeEnabled() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getKioskMode() != null && config.getFeatures().getKioskMode().isEnabled();
        }
    }

    public static class ProposalConfig {
        /**
         * Uses the same name-to-drawable lookup as the pickup and dropoff icons, reading its name
         * from the proposal section.
         */
        public static int getDropoffDetailsIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getProposal().getIconNameDropoffDetails();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_do_details;
        }

        public static int getPickupDetailsIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getProposal().getIconNamePickupDetails();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_pu_details;
        }
    }

    public static class ProfileConfig {

        public static boolean shouldShowFooterImage() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getProfile().showFooterImage();
            }

            return false;
        }
    }

    public static class AboutConfig {

        public static boolean shouldShowTopAppLogo() {

            RiderConfigModel config = AppConfig.getConfig();
            // Short-circuits, so the about section is read only when a config exists.
            return config != null && config.getFeatures().getAbout().showTopAppLogo();

        }

        public static boolean shouldShowAdditionalLink() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getAbout().showAdditionalLink();
            }

            return false;

        }

        /**
         * Keeps the configured order and returns the first link whose isAvailableInCity is true.
         * For example, with [FAQ, CHICAGO_TNP] and an empty FAQ link, FAQ is skipped and
         * CHICAGO_TNP is returned when the city matches. Returns null when there is no config, no
         * list or no available link.
         */
        public static AboutLink getAdditionalLink() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                List<AboutLink> availableLinkTypes = config.getFeatures().getAbout().getAdditionalLinkType();
                if (availableLinkTypes != null && !availableLinkTypes.isEmpty()) {
                    List<AboutLink> linksAvailableInCity = new ArrayList<>();
                    for (AboutLink linkType : availableLinkTypes) {
                        if (linkType.isAvailableInCity()) {
                            linksAvailableInCity.add(linkType);
                        }
                    }
                    if (!linksAvailableInCity.isEmpty()) {
                        return linksAvailableInCity.get(0);
                    }
                }

            }
            return null;
        }

        /**
         * All three must hold: a config exists, the repository reports refer-friends enabled, and
         * the about section asks for the toolbar entry.
         */
        public static boolean shouldShowReferFriendsInToolbar(RiderConfigurationRepository configRepository) {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && MenuConfig.isReferFriendsEnabled(configRepository) && config.getFeatures().getAbout().showReferFriendsInToolbar();
        }

        /**
         * Each constant carries a title string; FAQ and WASHINGTON_FAQ share the same title but
         * resolve different URLs.
         */
        public enum AboutLink {
            CHICAGO_TNP(R.string.chicago_tnp_title),
            FAQ(R.string.faqs_title),
            WASHINGTON_FAQ(R.string.faqs_title);

            private int titleResId;

            AboutLink(int titleResId) {
                this.titleResId = titleResId;
            }

            /**
             * The two city-specific links have fixed URLs; every other constant, currently only
             * FAQ, takes its URL from the configuration repository.
             */
            public String getUrl() {
                switch (this) {
                    case CHICAGO_TNP:
                        return "file:///android_asset/web/chicago.html";
                    case WASHINGTON_FAQ:
                        return "http://support-dc.example/";
                }
                return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).getFaqLink();
            }

            public int getTitleResId() {
                return titleResId;
            }

            /**
             * Reads the current city on each call. The city-specific links match one state id
             * each, while FAQ is available whenever its repository URL is non-empty.
             */
            public boolean isAvailableInCity() {
                City city = new CityRepository(ViaRiderApplication.getInstance()).getCity();
                switch (this) {
                    case CHICAGO_TNP:
                        return Objects.equals(city.getCityId(),AppConstants.StateIds.stateTwoId);
                    case WASHINGTON_FAQ:
                        return Objects.equals(city.getCityId(),AppConstants.StateIds.stateFourId);
                }
                return !TextUtils.isEmpty(getUrl());
            }
        }
    }

    public static class LocationConfig {

        /**
         * Starts from a hardcoded United States entry and replaces it with the configured country
         * when a config exists. The flag id is then resolved from the icon name as a mipmap and
         * set on the returned object.
         */
        public static CountryInfo getCountry2() {
            RiderConfigModel config = AppConfig.getConfig();
            CountryInfo country = new CountryInfo("United States", "US", "+1", "us_flag");
            if (config != null) {
                country = config.getFeatures().getLocationManager().getCountry();
            }

            //Set icon resource id by icon name
            country.setFlagResId(ViaRiderApplication.getInstance().getResources().getIdentifier(country.getIconName(), "mipmap", ViaRiderApplication.getInstance().getPackageName()));
            return country;
        }

        /**
         * A configured clustering zoom wins; a missing config or a null entry both fall back to
         * the default zoom.
         */
        public static MapZoomConfig getClusteringZoom() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                MapZoomConfig mapZoomConfig = config.getFeatures().getLocationManager().getCustomClustringZooming();
                if (mapZoomConfig != null) {
                    return mapZoomConfig;
                }
            }

            return getDefaultClusteringZoom();
        }

        /**
         * The hardcoded point is returned only when no config was parsed; otherwise the configured
         * default location is returned as is.
         */
        public static GeoPoint getDefaultLocation() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getLocationManager().getDefaultLocation();
            }

            return new GeoPoint(40.762991, -73.965038);
        }

        private static MapZoomConfig getDefaultClusteringZoom() {
            return new MapZoomConfig(200, 0, 0);
        }

        /**
         * A missing config or a null configured limit both give 19.
         */
        public static int getMapZoomLimit2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                Integer mapZoomLimit = config.getFeatures().getLocationManager().getMapZoomLimit();
                if (mapZoomLimit != null) {
                    return mapZoomLimit;
                }
            }

            return 19;
        }

        public static boolean isPolygonBlockerBoundsZoom2() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getLocationManager().isPolygonBlockerBoundsZoom();
        }

        /**
         * 6f is used only when no config exists; a config without a width returns whatever the
         * location section reports.
         */
        public static float getPolygonBorderWidth2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getLocationManager().getPolygonBorderWidth();
            }
            return 6f;
        }

    }

    public static class ReferFriendsConfig {

        public static int getToolbarIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getReferFriends().getToolbarIconName();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_refer_toolbar_gift;
        }

        /**
         * Defaults to a link-styled text when no config exists.
         */
        public static boolean isTextStyleLink2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getReferFriends().isTextStyleLink();
            }

            return true;
        }
    }

    public static class FrameworksConfig {

        /**
         * The framework getters disagree on defaults: with no config, the first two frameworks
         * report enabled and the last two report disabled. With a config, each one is enabled only
         * if it is in the framework list.
         */
        public static boolean isAppsFlyerEnabled() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getFrameworks().contains(FrameworkType.APPSFLYER);
            }

            return true;
        }

        public static boolean isLeanplumEnabled() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getFrameworks().contains(FrameworkType.LEANPLUM);
            }

            return true;
        }

        public static boolean isForterEnabled() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getFrameworks().contains(FrameworkType.FORTER);
            }

            return false;

        }

        public static boolean isRadarEnabled() {

            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getFrameworks().contains(FrameworkType.RADAR);

        }
    }

    public static class MenuConfig {

        /**
         * Delegates to the repository rather than config.json, so this flag works even when no
         * config was parsed.
         */
        public static boolean isReferFriendsEnabled(RiderConfigurationRepository configRepository) {
            return configRepository.isReferFriendsEnabled();
        }

        public static int getMenuBgIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getMenu().getIconNameMenuBg();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return (!TextUtils.isEmpty(iconName)) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.menu_bg;
        }
    }

    public static class ToolbarConfig {

        public static boolean showLogoShadow() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getToolbar().showLogoShadow();
            }

            return false;
        }

        public static boolean showLogoNearHamburger() {

            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getToolbar().showLogoNearHamburger();
            }

            return false;
        }
    }

    /**
     * Both marketing getters treat a missing config or a null Boolean as true, so they return
     * false only when the file explicitly sets false.
     */
    public static class SignUpConfig {

        // Returns true if the config is exists and passed true
        // or the feature should be on by default when there is no config
        public static boolean isMarketingOptInDefault() {
            RiderConfigModel config = AppConfig.getConfig();
            // The null check on the Boolean comes before the last operand, so unboxing never sees
            // null.
            return config == null || config.getFeatures().getSignUp().defaultStateMarketingOptIn() == null || config.getFeatures().getSignUp().defaultStateMarketingOptIn();
        }

        // Returns true if the config is exists and passed true
        // or the feature should be on by default when there is no config
        public static boolean isMarketingOptOut2() {
            RiderConfigModel config = AppConfig.getConfig();
            return config == null || config.getFeatures().getSignUp().isMarketingOptOut() == null || config.getFeatures().getSignUp().isMarketingOptOut();
        }

        public static boolean shouldShowMarketingOptIn2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSignUp().shouldShowMarketingOptIn();
            }
            return false;
        }

        public static boolean isAdminSignup2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSignUp().isAdminSignup();
            }
            return false;
        }

        /**
         * Returns null rather than an empty list when no config exists.
         */
        public static List<String> getIntegrationTypes2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSignUp().getIntegrationTypes();
            }
            return null;
        }

        public static boolean isAutomaticCustomLogin2() {
            RiderConfigModel config = AppConfig.getConfig();
            if (config != null) {
                return config.getFeatures().getSignUp().isAutomaticCustomLogin();
            }
            return false;
        }
    }

    public static class NotificationConfig {

        public static int getNotificationBgIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getNotificationCenter().getIconNameBg();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_app_inbox_empty;
        }

        public static int getItemBgIconResId() {
            RiderConfigModel config = AppConfig.getConfig();
            String iconName = null;
            if (config != null) {
                iconName = config.getFeatures().getNotificationCenter().getIconNameItemBg();
            }
            Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName)
                    ? resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_inbox_category;
        }

        /**
         * Zero counts as "not configured" and maps to ALIGN_PARENT_BOTTOM; any nonzero value is
         * passed through as a RelativeLayout rule.
         */
        public static int getItemBgAlignRule2() {
            RiderConfigModel config = AppConfig.getConfig();
            int itemBgAlignRule = 0;
            if (config != null) {
                itemBgAlignRule = config.getFeatures().getNotificationCenter().getItemBgAlignRule();
            }
            return itemBgAlignRule == 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : itemBgAlignRule;
        }
    }

    public static class RideCreditConfig {
        public static boolean isSwitchToViaPassEnabled2() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getRideCredit().isSwitchToViaPassEnabled();
        }

        public static boolean shouldShowRideCreditComingSoonText() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getRideCredit().showRideCreditComingSoonText();
        }

        public static boolean shouldShowEmptyRideCreditPlaceholder() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null &&  config.getFeatures().getRideCredit().showEmptyRideCreditOptionsPlaceholder();
        }

        /**
         * Same three-way check as the about screen, but it reads the flag from the ride credit
         * section.
         */
        public static boolean shouldShowReferFriendsInToolbar(RiderConfigurationRepository configRepository) {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && MenuConfig.isReferFriendsEnabled(configRepository) && config.getFeatures().getRideCredit().showReferFriendsInToolbar();
        }
    }

    public static class ViaPassConfig {
        public static boolean isSwitchToRideCreditEnabled2() {
            RiderConfigModel config = AppConfig.getConfig();
            return config != null && config.getFeatures().getViaPass().isSwitchToRideCreditEnabled();
        }

        /**
         * Autorenew is shown by default when no config exists.
         */
        public static boolean shouldShowAutorenew() {
            RiderConfigModel config = AppConfig.getConfig();
            return config == null || config.getFeatures().getViaPass().showAutorenew();
        }

    }
}
