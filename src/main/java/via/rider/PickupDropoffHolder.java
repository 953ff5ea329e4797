package via.rider;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.geo.LocationType;
import via.rider.model.StopType;
import via.rider.util.address.resolver.AddressResolver;
import via.rider.util.places.result.PlaceResult;

/**
 * Keeps the location type of the chosen pickup and dropoff places. A pickup change always
 * invalidates the dropoff.
 */
public class PickupDropoffHolder {

    private LocationType pickupAddress;
    private LocationType dropoffAddress;
    private LatLng location;
    private AddressResolver.Result resolvedAddress;

    /**
     * Keeps a location chosen without a resolved address; any earlier resolved address is dropped.
     */
    public void setLocation(LatLng location) {
        this.location = location;
        this.resolvedAddress = null;
    }

    public void setResolvedAddress(LatLng location, AddressResolver.Result resolvedAddress) {
        this.location = location;
        this.resolvedAddress = resolvedAddress;
    }

    /**
     * This function sets the address in the appropriate (pickup/dropoff) property if the stopType from which
     * the activity wants to set an address matches. Setting the pickup address also clears the dropoff address.
     *
     * @param stopType    The address is saved in the holder
     *                    based on the stop type.
     * @param placeResult The address details to save.
     */
    public void setAddress(StopType stopType, @Nullable PlaceResult placeResult) {
        LocationType locationType = null;
        if (placeResult != null) {
            // getDetails is called without a null check, so a PlaceResult passed in must have
            // details.
            locationType = placeResult.getDetails().getLocationType();
        }
        switch (stopType) {
            case PICKUP:
                this.pickupAddress = locationType;
                // Choosing a new pickup clears the dropoff, so a dropoff tied to an old pickup is
                // never kept. Clearing the pickup clears both.
                this.dropoffAddress = null;
                break;
            case DROPOFF:
                this.dropoffAddress = locationType;
                break;
            // Any other stop type is ignored and the holder is left unchanged.
            default:
                break;
        }
    }

    /**
     * This function returns an address based on the stop type provided, or null if the stop type does not match.
     *
     * @return the pickup/dropoff address.
     */
    public LocationType getAddress(StopType stopType) {
        switch (stopType) {
            case PICKUP:
                return this.pickupAddress;
            case DROPOFF:
                return this.dropoffAddress;
        }
        // Reached for any stop type other than PICKUP and DROPOFF. A null stopType throws
        // NullPointerException in the switch.
        return null;
    }

    /**
     * This function will clear the address field for the stop type provided.
     *
     * @param stopType       The address details to clear.
     *                       based on the stop type.
     */
    public void clearAddress(StopType stopType) {
        // Clearing PICKUP also clears the dropoff, because of the rule in setAddress.
        setAddress(stopType, null);
    }
}
