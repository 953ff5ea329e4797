package via.rider.util.address.resolver;

import androidx.annotation.Nullable;

import via.rider.model.StopType;
import via.rider.util.address.format.AddressDescriptionFormatter;

/**
 * Supplies the address text the screen currently shows for a stop (pickup, drop-off), and tidies
 * address strings for display.
 */
public interface AddressFormatter {

    String format(StopType stopType);

    /**
     * Static, so implementations cannot override it. A null address gives "".
     */
    static String format(@Nullable String address) {
        return AddressDescriptionFormatter.getInstance().format(address);
    }
}
