package via.rider.frontend.entity.support.incident.icon;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

/**
 * Icon the server names for a support issue or its reply, with the drawable shown for it.
 */
public enum IncidentIcon {
    /**
     * Without a JsonValue or JsonCreator, Jackson reads and writes these by constant name, so
     * renaming one changes its wire value.
     */
    GENERAL(R.drawable.bg_drawer_support_center),
    RIDE(R.drawable.ic_history_ride),
    RIDE_CANCELLED(R.drawable.ic_history_ride_cancelled),
    NO_SHOW(R.drawable.ic_history_no_show),
    REFUND(R.drawable.ic_history_refund_credit);

    @DrawableRes
    private final int iconResId;

    IncidentIcon(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
