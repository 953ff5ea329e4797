/*
 * Models the bundled rider configuration as a root built by Jackson through its @JsonCreator
 * constructor, with one nested read-only class per feature section. Data flows one way: Jackson
 * reads the JSON keys into the constructor parameters and annotated private fields, and the rest
 * of the app reads them through getters, with nothing here writing back. Any section or key
 * missing from the file comes back as null or as the Java default of its field, so callers must
 * check the sections they use.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.location.GeoPoint;

/**
 * The bundled app configuration (assets/config.json): the app name, the optional startup
 * templates and the feature sections AppConfig reads.
 */
public class RiderConfigModel implements Serializable {
    private final String appName;
    private final StartupConfigs templates;
    private final Features features;

    /**
     * Jackson calls this constructor with each top-level key's value and passes null for any key
     * the JSON lacks, so all three final fields may be null; they are set only here.
     */
    @JsonCreator
    public RiderConfigModel(@JsonProperty("app_name") String appName,
                            @JsonProperty("templates") StartupConfigs templates,
                            @JsonProperty("features") Features features) {
        this.appName = appName;
        this.templates = templates;
        this.features = features;
    }

    /**
     * The annotations on the getters make serialization use the same keys as reading, so writing
     * this object out keeps app_name, templates and features.
     */
    @JsonProperty("app_name")
    public String getAppName() {
        return appName;
    }

    /**
     * Null when the file has no templates; the startup screens then use their default layouts.
     */
    @JsonProperty("templates")
    public StartupConfigs getTemplates() {
        return templates;
    }

    /**
     * Null when the file has no features key, so callers must check it before reading any section.
     */
    @JsonProperty("features")
    public Features getFeatures() {
        return features;
    }

    @Override
    public String toString() {
        // Prints only the app name and the framework list, and checks features for null first so
        // logging a configuration without a features section does not throw.
        return "RiderConfigModel{appName='" + appName + "', frameworks=" + (features != null ? features.getFrameworks() : null) + "}";
    }

    /**
     * One section per screen or area of the app.
     */
    public static class Features implements Serializable {
        /**
         * Sections are filled through the field annotations, since Features has no creator; an
         * absent section stays null.
         */
        @JsonProperty("about")
        private AdditionalLinksConfig about;
        @JsonProperty("address_configuration")
        private PremiseOrderConfig addressConfiguration;
        /**
         * The only field here with an initializer: a file without a frameworks key yields an empty
         * list rather than null.
         */
        @JsonProperty("frameworks")
        private List<FrameworkType> frameworks = new ArrayList<>();
        @JsonProperty("kiosk_mode")
        private KioskModeConfig kioskMode;
        @JsonProperty("location_manager")
        private LocationManagerConfig locationManager;
        @JsonProperty("menu")
        private MenuConfig menu;
        @JsonProperty("notification_center")
        private NotificationCenterConfig notificationCenter;
        @JsonProperty("profile")
        private FooterImageConfig profile;
        @JsonProperty("proposal")
        private ProposalConfig proposal;
        @JsonProperty("refer_friends")
        private ReferFriendsConfig referFriends;
        @JsonProperty("ride_credit")
        private RideCreditConfig rideCredit;
        @JsonProperty("set_pickup_dropoff")
        private MapIconConfig setPickupDropoff;
        @JsonProperty("sign_up")
        private MarketingOptInConfig signUp;
        @JsonProperty("toolbar")
        private LogoVisibilityConfig toolbar;
        @JsonProperty("via_pass")
        private PaymentOptionsConfig viaPass;

        public AdditionalLinksConfig getAbout() {
            return about;
        }

        public PremiseOrderConfig getAddressConfiguration() {
            return addressConfiguration;
        }

        /**
         * Returns the held list itself, not a copy, so a change made by one caller is seen by
         * every other reader.
         */
        public List<FrameworkType> getFrameworks() {
            return frameworks;
        }

        /**
         * Null when the file has no kiosk section.
         */
        public KioskModeConfig getKioskMode() {
            return kioskMode;
        }

        public LocationManagerConfig getLocationManager() {
            return locationManager;
        }

        public MenuConfig getMenu() {
            return menu;
        }

        public NotificationCenterConfig getNotificationCenter() {
            return notificationCenter;
        }

        public FooterImageConfig getProfile() {
            return profile;
        }

        public ProposalConfig getProposal() {
            return proposal;
        }

        public ReferFriendsConfig getReferFriends() {
            return referFriends;
        }

        public RideCreditConfig getRideCredit() {
            return rideCredit;
        }

        public MapIconConfig getSetPickupDropoff() {
            return setPickupDropoff;
        }

        public MarketingOptInConfig getSignUp() {
            return signUp;
        }

        public LogoVisibilityConfig getToolbar() {
            return toolbar;
        }

        public PaymentOptionsConfig getViaPass() {
            return viaPass;
        }
    }

    public static class KioskModeConfig implements Serializable {
        /**
         * A missing key reads as false, so kiosk mode is off unless the file sets it.
         */
        @JsonProperty("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class LocationManagerConfig implements Serializable {
        @JsonProperty("country")
        private CountryInfo country;
        @JsonProperty("custom_clustering_zoom")
        private MapZoomConfig customClusteringZoom;
        @JsonProperty("default_location")
        private GeoPoint defaultLocation;
        /**
         * Boxed so an absent limit stays null, distinct from a limit of 0; the neighbouring
         * primitives instead read false and 0 when absent.
         */
        @JsonProperty("map_zoom_limit")
        private Integer mapZoomLimit;
        @JsonProperty("polygon_blocker_bounds_zoom")
        private boolean polygonBlockerBoundsZoom;
        /**
         * Read as a plain float with no unit or range check; an absent key gives 0.
         */
        @JsonProperty("polygon_border_width")
        private float polygonBorderWidth;

        /**
         * Null when the country key is absent, as are the other object fields of this class.
         */
        public CountryInfo getCountry() {
            return country;
        }

        /**
         * Null when not configured; AppConfig then uses its default.
         */
        public MapZoomConfig getCustomClustringZooming() {
            return customClusteringZoom;
        }

        public GeoPoint getDefaultLocation() {
            return defaultLocation;
        }

        public Integer getMapZoomLimit() {
            return mapZoomLimit;
        }

        public boolean isPolygonBlockerBoundsZoom() {
            return polygonBlockerBoundsZoom;
        }

        public float getPolygonBorderWidth() {
            return polygonBorderWidth;
        }
    }

    /**
     * Icon names are drawable resource names; empty means the built-in icon.
     */
    public static class MenuConfig implements Serializable {
        @JsonProperty("icon_name_menu_bg")
        private String iconNameMenuBg;

        public String getIconNameMenuBg() {
            return iconNameMenuBg;
        }
    }

    /**
     * Icon names are kept as strings; each is null when its key is absent.
     */
    public static class NotificationCenterConfig implements Serializable {
        @JsonProperty("icon_name_bg")
        private String iconNameBg;
        @JsonProperty("icon_name_item_bg")
        private String iconNameItemBg;
        /**
         * An absent key gives 0, which callers cannot tell apart from an explicit 0.
         */
        @JsonProperty("item_bg_align_rule")
        private int itemBgAlignRule;

        public String getIconNameBg() {
            return iconNameBg;
        }

        public String getIconNameItemBg() {
            return iconNameItemBg;
        }

        public int getItemBgAlignRule() {
            return itemBgAlignRule;
        }
    }

    /**
     * Both names stay null when their keys are absent; nothing here checks that they name existing
     * resources.
     */
    public static class ProposalConfig implements Serializable {
        @JsonProperty("icon_name_pickup_details")
        private String iconNamePickupDetails;
        @JsonProperty("icon_name_dropoff_details")
        private String iconNameDropoffDetails;

        public String getIconNamePickupDetails() {
            return iconNamePickupDetails;
        }

        public String getIconNameDropoffDetails() {
            return iconNameDropoffDetails;
        }
    }

    public static class ReferFriendsConfig implements Serializable {
        @JsonProperty("toolbar_icon_name")
        private String toolbarIconName;
        @JsonProperty("text_style_link")
        private boolean textStyleLink;

        public String getToolbarIconName() {
            return toolbarIconName;
        }

        public boolean isTextStyleLink() {
            return textStyleLink;
        }
    }

    public static class RideCreditConfig implements Serializable {
        /**
         * All four flags read false when absent, so each feature here is off unless the file turns
         * it on.
         */
        @JsonProperty("switch_to_via_pass_enabled")
        private boolean switchToViaPassEnabled;
        @JsonProperty("show_ride_credit_coming_soon_text")
        private boolean showRideCreditComingSoonText;
        @JsonProperty("show_empty_ride_credit_options_placeholder")
        private boolean showEmptyRideCreditOptionsPlaceholder;
        @JsonProperty("show_refer_friends_in_toolbar")
        private boolean showReferFriendsInToolbar;

        public boolean isSwitchToViaPassEnabled() {
            return switchToViaPassEnabled;
        }

        public boolean showRideCreditComingSoonText() {
            return showRideCreditComingSoonText;
        }

        public boolean showEmptyRideCreditOptionsPlaceholder() {
            return showEmptyRideCreditOptionsPlaceholder;
        }

        public boolean showReferFriendsInToolbar() {
            return showReferFriendsInToolbar;
        }
    }
}
