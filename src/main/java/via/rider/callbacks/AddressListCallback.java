package via.rider.callbacks;

import android.location.Address;
import java.util.ArrayList;

/**
 * Receives the addresses found for a search, or null when none were found.
 */
public interface AddressListCallback {

    /**
     * Implementations must accept null, which stands for a search with no results.
     */
    void onAddressesLoaded(ArrayList<Address> addresses);
}
