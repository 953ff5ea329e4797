/*
 * Holds a geocoding status and its list of results, and turns the results into an AddressSet.
 * getAddressEntity checks the list, then picks the first result that contains a "route" component.
 * It wraps that result in a GeocodedAddressHolder and asks AddressNameResolver for the display
 * name. When ListUtils reports the list empty, it returns an AddressSet built from an empty name
 * instead.
 */
package via.rider.frontend.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.frontend.model.geocode.AddressComponent;
import via.rider.frontend.model.geocode.GeocodeStatus;
import via.rider.frontend.model.geocode.GeocodedAddress;
import via.rider.frontend.model.geocode.Geometry;
import via.rider.model.AddressSet;
import via.rider.util.address.naming.AddressNameResolver;
import via.rider.util.address.naming.GeocodedAddressHolder;

public class GeocodeResponse extends BaseResponse {
    private GeocodeStatus mStatus;
    private List<GeocodedAddress> mGeocodedAddresses;

    @JsonCreator
    public GeocodeResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("status") GeocodeStatus status,
                           @JsonProperty("results") List<GeocodedAddress> results) {
        super(uuid);
        mStatus = status;
        mGeocodedAddresses = results;

    }

    /**
     * Returns name unless TextUtils finds it null or empty, in which case addressName is used. For
     * example, ("", "Main St") gives "Main St", and ("Kings", "Main St") gives "Kings".
     */
    @JsonIgnore
    private String getAdministrativeAreaName(String name, String addressName) {
        return TextUtils.isEmpty(name) ? addressName : name;
    }

    // Falls back to the first result when none has a "route" component
    private GeocodedAddress getFirstAddressWithRouteComponent() {
        // Scans the results in order, and each result's components in order, so the earliest
        // matching result wins even if later ones also contain a route.
        if (mGeocodedAddresses != null) {
            for (GeocodedAddress geocodedAddress : mGeocodedAddresses) {
                for (AddressComponent addressComponent : geocodedAddress.getAddressComponents()) {
                    if (addressComponent.getTypes().contains("route")) {
                        return geocodedAddress;
                    }
                }
            }
        }
        return mGeocodedAddresses.get(0);
    }

    public AddressSet getAddressEntity() {
        // getFirstAddressWithRouteComponent is reached only after this check passes, so its
        // fallback to index 0 runs on a list ListUtils reports as non-empty.
        if (!ListUtils.isEmpty(getGeocodedAddressList())) {
            GeocodedAddress geocodedAddress = getFirstAddressWithRouteComponent();
            // The location type comes from the chosen result's geometry and is passed into the
            // AddressSet alongside the holder.
            Geometry.LocationType locationType = geocodedAddress.getGeometry().getLocationType();
            GeocodedAddressHolder geocodedAddressHolder = new GeocodedAddressHolder(geocodedAddress);
            // forAddress selects a resolver for this holder, and that resolver then derives the
            // name from the same holder.
            String addressName = AddressNameResolver.forAddress(geocodedAddressHolder)
                    .getAddressName(geocodedAddressHolder);

            return new AddressSet(addressName,
                    geocodedAddressHolder, locationType);
        } else {
            return new AddressSet("");
        }
    }

    @JsonProperty("results")
    public List<GeocodedAddress> getGeocodedAddressList() {
        return mGeocodedAddresses;
    }

    @JsonProperty("status")
    @Nullable
    public GeocodeStatus getStatus() {
        return mStatus;
    }

}
