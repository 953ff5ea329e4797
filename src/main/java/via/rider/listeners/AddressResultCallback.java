package via.rider.listeners;

import via.rider.model.AddressSet;

/**
 * Receives the address a location was resolved to.
 */
public interface AddressResultCallback {

    /**
     * NoLocationListener treats a null address as no address found.
     */
    void onAddressResolved(AddressSet address);
}
