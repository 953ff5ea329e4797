package via.rider.frontend.geo;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.annotation.JsonValue;

import dc.micro_transit.R;

/**
 * Kind of point of interest. The server names it by number: the constant's ordinal, which is also
 * how the local database stores it.
 */
public enum PoiType {
    /**
     * Order is the wire and storage value, so inserting or reordering constants changes what
     * stored and received numbers mean.
     */
    GENERAL(R.drawable.ic_pu_pin_head, null),
    BUS_STATION(R.drawable.ic_bus_station_popup_icon, null),
    TRAIN_STATION(R.drawable.ic_small_grey_train, null);

    @DrawableRes
    private final int popupIconResId;
    @DrawableRes
    private final Integer popupIconBgResId;

    PoiType(@DrawableRes int popupIconResId, @DrawableRes Integer popupIconBgResId) {
        this.popupIconResId = popupIconResId;
        this.popupIconBgResId = popupIconBgResId;
    }

    /**
     * The type with the given number, or GENERAL for null or an unknown number.
     */
    public static PoiType safeParseInt(Integer type) {
        // Guards the array index. For example, 3 or -1 would throw ArrayIndexOutOfBoundsException,
        // so they map to GENERAL.
        if (type == null || type < 0 || type >= values().length) {
            return GENERAL;
        }
        return values()[type];
    }

    @JsonValue
    public int toValue() {
        return ordinal();
    }

    @DrawableRes
    public int getPopupIconResId() {
        return popupIconResId;
    }

    /**
     * Null when the popup icon has no background.
     */
    @DrawableRes
    public Integer getPopupIconBgResId() {
        return popupIconBgResId;
    }
}
