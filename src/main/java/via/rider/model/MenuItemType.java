package via.rider.model;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The side-menu entries the app knows. The server names an entry by its type string, which is
 * the constant's name in lower case (e.g. "ride_history").
 */
public enum MenuItemType {
    EDIT_PROFILE(null),
    FAVORITES("via.rider.repository.FAVORITES_TOOLBAR_TITLE"),
    PROMO_CODES("via.rider.repository.PROMO_CODES_TOOLBAR_TITLE"),
    SHARE("via.rider.repository.SHARE_TOOLBAR_TITLE"),
    FREE_RIDES(null),
    RIDE_CREDIT("via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE"),
    VIAPASS("via.rider.repository.VIAPASS_TOOLBAR_TITLE"),
    BILLING("via.rider.repository.BILLING_TOOLBAR_TITLE"),
    RIDE_HISTORY("via.rider.repository.HISTORY_TOOLBAR_TITLE"),
    INBOX("via.rider.repository.INBOX_TOOLBAR_TITLE"),
    SCHEDULED_RIDES("via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE"),
    FEEDBACK(null),
    HELP_CENTER("via.rider.repository.HELP_CENTER_TOOLBAR_TITLE"),
    CONTACT_US(null),
    EXTERNAL_APP_LINK(null),
    URL(null);

    /**
     * Key under which RiderConfigurationRepository keeps the entry's label as its screen's
     * toolbar title (the same strings as its *_TOOLBAR_TITLE keys); null when the entry opens no
     * titled screen.
     */
    private final String toolbarTitleKey;

    MenuItemType(String toolbarTitleKey) {
        this.toolbarTitleKey = toolbarTitleKey;
    }

    /**
     * The type for a server type string (any case); null when the app does not know it.
     */
    @Nullable
    public static MenuItemType fromString(@Nullable String type) {
        if (type == null) {
            return null;
        }
        for (MenuItemType value : values()) {
            // The input is trimmed and compared ignoring case. For example, " Ride_History " gives
            // RIDE_HISTORY.
            if (value.getType().equalsIgnoreCase(type.trim())) {
                return value;
            }
        }
        return null;
    }

    @Nullable
    public static MenuItemType fromType(@Nullable String type) {
        return fromString(type);
    }

    public String getType() {
        // Locale.ENGLISH keeps the mapping fixed. Under a Turkish default locale, "EDIT_PROFILE"
        // would lower to a dotless ı and no server string would match.
        return name().toLowerCase(Locale.ENGLISH);
    }

    public String getToolbarTitleKey() {
        return toolbarTitleKey;
    }

    /**
     * The analytics name and tag are the type string, so renaming a constant changes both, as well
     * as the string the server must send.
     */
    public String getAnalyticsName() {
        return getType();
    }

    public String getTag() {
        return getType();
    }

    /**
     * -1: the entry has no icon of its own; the menu item view keeps its layout's icon.
     */
    public int getIconResId() {
        return -1;
    }

    /**
     * -1: the title keeps the layout's colour.
     */
    public int getTitleColorResId() {
        return -1;
    }

    /**
     * -1: the view keeps its generated id.
     */
    public int getViewId() {
        return -1;
    }
}
