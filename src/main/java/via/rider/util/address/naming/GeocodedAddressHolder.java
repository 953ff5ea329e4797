package via.rider.util.address.naming;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.frontend.model.geocode.AddressComponent;
import via.rider.frontend.model.geocode.GeocodedAddress;
import via.rider.util.address.formatting.FormattedAddress;

/**
 * One geocoding result with lookups of its address components. The short form is the first part
 * of the formatted address, e.g. "12 Main St" of "12 Main St, Springfield, USA".
 */
public class GeocodedAddressHolder extends FormattedAddress {
    private final GeocodedAddress geocodedAddress;

    public GeocodedAddressHolder(GeocodedAddress geocodedAddress) {
        // A null formatted address keeps fullAddress null while shortAddress becomes "".
        super(geocodedAddress.getFormattedAddress(), firstPart(geocodedAddress.getFormattedAddress()));
        this.geocodedAddress = geocodedAddress;
    }

    public GeocodedAddress getGeocodedAddress() {
        return geocodedAddress;
    }

    /**
     * Long name of the first component of the given type, or null when there is none.
     */
    @Nullable
    public String getComponent(String type) {
        // The first component of the type in list order wins, even when later ones also match.
        AddressComponent component = findComponent(type);
        return component != null ? component.getLongName() : null;
    }

    /**
     * Short name of the first component of the given type, or null when there is none.
     */
    @Nullable
    public String getShortComponent(String type) {
        AddressComponent component = findComponent(type);
        return component != null ? component.getShortName() : null;
    }

    @Nullable
    private AddressComponent findComponent(String type) {
        // A null component list, or a component with null types, counts as no match.
        if (geocodedAddress.getAddressComponents() == null) {
            return null;
        }
        for (AddressComponent component : geocodedAddress.getAddressComponents()) {
            if (component.getTypes() != null && component.getTypes().contains(type)) {
                return component;
            }
        }
        return null;
    }

    private static String firstPart(@Nullable String formattedAddress) {
        if (TextUtils.isEmpty(formattedAddress)) {
            return "";
        }
        int comma = formattedAddress.indexOf(',');
        // Only the short form is trimmed, so " Springfield " with no comma gives "Springfield"
        // while fullAddress keeps its spaces.
        return comma < 0 ? formattedAddress.trim() : formattedAddress.substring(0, comma).trim();
    }
}
