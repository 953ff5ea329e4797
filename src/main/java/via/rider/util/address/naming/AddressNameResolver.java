package via.rider.util.address.naming;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the display name of a geocoded address: a place name when the result has one, otherwise
 * the street and house number in the order the address's country writes them.
 */
public class AddressNameResolver {

    /**
     * Countries (ISO short names) that write the house number before the street.
     */
    private static final List<String> NUMBER_FIRST_COUNTRIES = Arrays.asList(
            "US", "CA", "GB", "IE", "AU", "NZ", "FR", "LU", "SG", "PH", "IN", "ZA");
    /**
     * Checked in this order, so the first type that has a name wins, e.g. a point_of_interest name
     * over an airport name.
     */
    private static final List<String> PLACE_NAME_TYPES = Arrays.asList(
            "point_of_interest", "establishment", "premise", "airport");

    private final boolean numberFirst;

    private AddressNameResolver(boolean numberFirst) {
        this.numberFirst = numberFirst;
    }

    public static AddressNameResolver forAddress(GeocodedAddressHolder address) {
        String country = address.getShortComponent("country");
        // A missing country defaults to number first. The match is exact and case-sensitive.
        return new AddressNameResolver(country == null || NUMBER_FIRST_COUNTRIES.contains(country));
    }

    public String getAddressName(GeocodedAddressHolder address) {
        for (String type : PLACE_NAME_TYPES) {
            String placeName = address.getComponent(type);
            if (!TextUtils.isEmpty(placeName)) {
                return placeName;
            }
        }
        String street = address.getComponent("route");
        if (TextUtils.isEmpty(street)) {
            // Without a street, the first part of the formatted address is used.
            return address.shortAddress;
        }
        String number = address.getComponent("street_number");
        if (TextUtils.isEmpty(number)) {
            return street;
        }
        // With "12" and "Main St" this gives "12 Main St" for number-first countries and "Main St
        // 12" otherwise.
        return numberFirst ? number + " " + street : street + " " + number;
    }
}
