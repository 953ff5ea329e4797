package via.rider.listeners;

import via.rider.model.AddressSet;

/**
 * An address lookup that only cares about failure: no address found for the location.
 */
public interface NoLocationListener extends AddressResultCallback {

    void onNoLocationSelected(String reason);

    /**
     * A lookup that found no address (null) counts as no location.
     */
    @Override
    default void onAddressResolved(AddressSet address) {
        // A found address is ignored; only a null result reports no location, with the reason "no
        // address found".
        if (address == null) {
            onNoLocationSelected("no address found");
        }
    }
}
