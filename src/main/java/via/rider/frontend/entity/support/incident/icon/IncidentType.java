package via.rider.frontend.entity.support.incident.icon;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

/**
 * Kind of support issue, with the picture shown on its screen when the action names none.
 */
public enum IncidentType {
    /**
     * Shares its drawable with IncidentIcon.GENERAL.
     */
    ACCIDENT(R.drawable.bg_drawer_support_center);

    @DrawableRes
    private final int iconResId;

    IncidentType(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
