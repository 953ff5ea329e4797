package via.rider.util.address.formatting;

/**
 * A full address and its short form, as shown on the map and in lists.
 */
public class FormattedAddress {
    /**
     * Public final fields. Neither is checked for null.
     */
    public final String fullAddress;
    public final String shortAddress;

    public FormattedAddress(String fullAddress, String shortAddress) {
        this.fullAddress = fullAddress;
        this.shortAddress = shortAddress;
    }
}
