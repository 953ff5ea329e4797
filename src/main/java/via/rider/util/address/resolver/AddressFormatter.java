package via.rider.util.address.resolver;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.util.address.format.AddressDescriptionFormatter;

/**
 * Supplies the address text the screen currently shows for a location, and tidies address
 * strings for display.
 */
public interface AddressFormatter {

    String format(LatLng location);

    static String format(@Nullable String address) {
        return AddressDescriptionFormatter.getInstance().format(address);
    }
}
