/*
 * Lists the route kinds as enum constants, each fixing three resource ids when it is built: a
 * title string, an icon drawable and a colour. The three title getters return the same id, so
 * callers can use any of them.
 */
package via.rider.components.route;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import dc.micro_transit.R;

/**
 * The kinds of route a booking can take, with the title, icon and colour the map screen's banner
 * and toolbar show for each.
 */
public enum RouteModel {
    /**
     * The van kinds share the van icon and the primary colour, and only their titles differ.
     */
    VIA_PROPOSAL(R.string.route_via_proposal, R.drawable.default_van_icon, R.color.colorPrimary),
    VIA_SHARED_PROPOSAL(R.string.route_via_shared_proposal, R.drawable.default_van_icon, R.color.colorPrimary),
    VIA_EXPRESS_PROPOSAL(R.string.route_via_express_proposal, R.drawable.default_van_icon, R.color.colorPrimary),
    /**
     * The taxi and public transport kinds use the accent colour, each with its own icon.
     */
    SHARED_TAXI_PROPOSAL(R.string.route_shared_taxi_proposal, R.drawable.default_taxi_icon, R.color.colorAccent),
    PUBLIC_TRANSPORT_PROPOSAL(R.string.route_public_transport_proposal, R.drawable.ic_bus_journey, R.color.colorAccent),
    PREBOOKED_PROPOSAL(R.string.route_prebooked_proposal, R.drawable.default_van_icon, R.color.colorPrimary);

    @StringRes
    private final int titleResId;
    @DrawableRes
    private final int iconRes;
    @ColorRes
    private final int colorRes;

    /**
     * Each constant calls this constructor once when the enum class loads, so the ids never change
     * while the app runs.
     */
    RouteModel(@StringRes int titleResId, @DrawableRes int iconRes, @ColorRes int colorRes) {
        this.titleResId = titleResId;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    @StringRes
    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Same as {@link #getTitleResId()}.
     */
    @StringRes
    public int getStringResId() {
        return titleResId;
    }

    /**
     * Same as {@link #getTitleResId()}.
     */
    @StringRes
    public int getTitle() {
        return titleResId;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @ColorRes
    public int getColorRes() {
        return colorRes;
    }
}
