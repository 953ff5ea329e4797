/*
 * Holds three string forms of one address, plus an optional location type describing where the
 * address came from. The constructors choose how the forms are filled: from separate strings, from
 * one string, or from a default string combined with a FormattedAddress.
 */
package via.rider.model;

import via.rider.frontend.model.geocode.Geometry.LocationType;
import via.rider.util.address.formatting.FormattedAddress;

public class AddressSet {
    private String defaultAddress;
    private String shortAddress;
    private String proposalAddress;
    private LocationType addressSource;

    /**
     * Leaves all four fields null.
     */
    public AddressSet() {

    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public LocationType getAddressSource() {
        return addressSource;
    }

    public String getProposalAddress() {
        return proposalAddress;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    @Override
    public String toString() {
        // addressSource is left out of this text.
        return "mDefaultAddress = " + defaultAddress + " mShortAddress = " + shortAddress + " mProposalAddress = " + proposalAddress;
    }

    public AddressSet(String defaultAddress, String shortAddress, String proposalAddress) {
        this.defaultAddress = defaultAddress;
        this.shortAddress = shortAddress;
        this.proposalAddress = proposalAddress;
    }

    /**
     * The proposal form reuses defaultAddress, and only the short form is taken from
     * formattedStrings. formattedStrings must therefore be non-null.
     */
    public AddressSet(String defaultAddress, FormattedAddress formattedStrings, LocationType addressSource) {
        this.defaultAddress = defaultAddress;
        this.shortAddress = formattedStrings.shortAddress;
        this.proposalAddress = defaultAddress;
        this.addressSource = addressSource;
    }

    /**
     * Uses the same text for all three forms, for example "5 Main St" three times. addressSource
     * stays null.
     */
    public AddressSet(String address) {
        this(address, address, address);
    }
}
