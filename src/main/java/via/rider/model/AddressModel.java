package via.rider.model;

import android.location.Address;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.frontend.entity.location.ViaLatLng;

/**
 * An address offered in the search lists: a history entry, a search result or a favorite. Saved
 * favorites carry an id and a favorite type (1 home, 2 work, 3 other); index is the position or
 * ranking the list gave it.
 */
public class AddressModel extends HistoryAddress {

    /**
     * These are the values of type. Entries built without a type keep 0, which matches none of
     * them.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_WORK = 2;
    public static final int TYPE_CUSTOM = 3;

    private int id;
    private int index;
    private int type;
    private String displayAddress;

    /**
     * For reading a saved entry back.
     */
    protected AddressModel() {
    }

    /**
     * Copies only the position and labels. Id and type stay 0, so the entry is not a typed
     * favorite.
     */
    public AddressModel(HistoryAddress historyAddress, int index) {
        super(historyAddress.getLatitude(), historyAddress.getLongitude(), historyAddress.getName(), historyAddress.getAddress());
        this.index = index;
    }

    /**
     * Name and address come from the result's feature name and first address line.
     */
    public AddressModel(Address address, int index, String displayAddress) {
        // A coordinate the result lacks becomes 0. An address with no lines (max index -1) gets a
        // null address line.
        super(address.hasLatitude() ? address.getLatitude() : 0,
                address.hasLongitude() ? address.getLongitude() : 0,
                address.getFeatureName(),
                address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        this.index = index;
        this.displayAddress = displayAddress;
    }

    public AddressModel(int id, int type, String name, String address, double latitude, double longitude) {
        super(latitude, longitude, name, address);
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    /**
     * The text to show for the address; may be null, callers then show the full address.
     */
    public String getDisplayAddress() {
        return displayAddress;
    }

    @JsonIgnore
    public String getFullAddress() {
        return getAddress();
    }

    @JsonIgnore
    public String getDefaultAddress() {
        return getAddress();
    }

    @JsonIgnore
    public ViaLatLng getLatLng() {
        return new ViaLatLng(getLatitude(), getLongitude());
    }
}
