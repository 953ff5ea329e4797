/*
 * Turns a Google place id into a short list of address suggestions, resolves a chosen suggestion
 * to coordinates, and lists saved favourites. loadAddress hands off to loadAddressForLocation,
 * which picks a location string and passes it to requestGeocode. The location is the device's last
 * location for pickup and favourite stops when location permission is held, and the city centre
 * otherwise. requestGeocode sends that location with the place id, the maps API key and the places
 * session token. GeocodeResponseListener turns the reply into Address objects for
 * AddressListCallback, and geocodeAddress and fetchPlaceDetails resolve a Suggestion through
 * AddressCallback.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressListCallback;
import via.rider.frontend.geo.City;
import via.rider.frontend.model.geocode.GeocodedAddress;
import via.rider.frontend.model.geocode.PlacePrediction;
import via.rider.frontend.request.geocode.GeocodeRequest;
import via.rider.frontend.request.geocode.GooglePlaceDetailsRequest;
import via.rider.frontend.request.geocode.GoogleGeocodeRequest;
import via.rider.frontend.response.PlacePredictionsResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressModel;
import via.rider.model.StopType;
import via.rider.model.Suggestion;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.address.format.AddressDescriptionFormatter;

public class AddressUtils {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressUtils.class);

    /**
     * Sends one geocode request per call when city is non-null: either from the last-location
     * listener or directly with the city centre, never both, because the flag is cleared before
     * the lookup starts. With a null city nothing is sent and the callback is never called.
     * stopType must be non-null whenever city is, since equals is called on it.
     */
    @SuppressLint("MissingPermission")
    private static void loadAddressForLocation(Context context, String placeId, City city, AddressListCallback callback, StopType stopType, GoogleApiClient apiClient){

        // Only used when city is not null.
        if (city != null) {
            boolean cityCenterAsDefaultLocation = true;

            // For pickup and favorite stops use the last location.
            if (stopType.equals(StopType.PICKUP) || stopType.equals(StopType.FAVORITE)) {
                // Check for location permissions.
                if (PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions)) {
                    // Get the last location.
                    cityCenterAsDefaultLocation = false;
                    // The request is sent from this listener, so its results arrive after this
                    // method has already returned; both branches answer through the same callback
                    // and differ only in the location string.
                    BackgroundExecutor.getInstance().getLastLocation(new BackgroundExecutor.LocationListener() {
                        @Override
                        public void onLocationReceived(LatLng lastLocation) {
                            // If we got location, the pass it as the current location. Otherwise, use the city center.
                            if (lastLocation != null) {
                                requestGeocode(placeId, callback, formatLatLng(lastLocation));
                            } else {
                                requestGeocode(placeId, callback, formatCityCenter(city));
                            }
                        }
                    });
                }
            }

            // If cityCenterAsDefaultLocation is true, then either the stop is not pickup or favorite,
            // or location permission is missing; use city center.
            if (cityCenterAsDefaultLocation) {
                requestGeocode(placeId, callback, formatCityCenter(city));
            }
        }
    }

    // Format the last known location into request.
    @NonNull
    private static String formatLatLng(@NonNull LatLng lastLocation) {
        // Joins the two doubles with a comma, e.g. latitude 10.5 and longitude -20.25 give
        // "10.5,-20.25".
        return lastLocation.latitude + "," + lastLocation.longitude;
    }

    // Format the city center into request.
    @NonNull
    private static String formatCityCenter(@NonNull City city) {
        // The city must have a non-null centre, as both coordinates are read from it.
        return city.getCityCenter().getLat() + "," + city.getCityCenter().getLng();
    }

    /**
     * The "300" argument goes out only alongside a location, and both callers here always pass
     * one. On error the callback receives null, the same value the listener gives for an empty
     * reply, so a caller cannot tell a failure from no results.
     */
    private static void requestGeocode(String placeId, AddressListCallback callback, String location) {
        GeocodeRequest request = new GoogleGeocodeRequest(placeId,
                ViaRiderApplication.getInstance().getString(R.string.string_google_maps_api_key), location != null ? "300" : null, location, GooglePlacesManager.getInstance().getSessionToken());
        request.createRequest(
                new GeocodeResponseListener(callback),
                error -> {
                    LOGGER.error("Illegal response from google maps API");

                    if (callback != null) {
                        callback.onAddressesLoaded(null);
                    }
                }
        ).send();
    }

    /**
     * The callback may be null; the reply is then dropped on both the success and error paths.
     */
    public static void loadAddress(Context context, String placeId, City city, AddressListCallback callback, StopType stopType, GoogleApiClient apiClient){
        loadAddressForLocation(context, placeId, city, callback, stopType, apiClient);
    }


    /**
     * Holds the caller's callback and converts each geocode reply into Address objects for it.
     */
    private static class GeocodeResponseListener implements ResponseListener<PlacePredictionsResponse> {
        AddressListCallback callback;

        public GeocodeResponseListener(AddressListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(PlacePredictionsResponse response) {
            ArrayList<Address> addresses = new ArrayList<>();
            if (callback != null) {

                if (response != null && response.getGeocodedAddressList() != null && !response.getGeocodedAddressList().isEmpty()) {
                    // At most ten predictions are kept: a reply with 14 entries yields addresses
                    // for indices 0 to 9 only.
                    for (int i = 0; i < response.getGeocodedAddressList().size() && i < 10; i++) {
                        Bundle bundle = new Bundle();
                        PlacePrediction placePrediction = response.getGeocodedAddressList().get(i);
                        // The place id rides in the Address extras under this key, so whoever
                        // receives the Address can read it back from there.
                        bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", placePrediction.getPlaceId());

                        Address address = new Address(Locale.getDefault());
                        // Only the formatted description is filled in; these addresses carry no
                        // coordinates.
                        address.setFeatureName(AddressDescriptionFormatter.getInstance().format(placePrediction.getDescription()));
                        address.setExtras(bundle);
                        addresses.add(address);
                    }
                    callback.onAddressesLoaded(addresses);
                }else{
                    // A missing or empty prediction list is reported as null rather than as an
                    // empty list.
                    callback.onAddressesLoaded(null);
                }
            }
        }

    }

    /**
     * @return List of {@link AddressModel} for each of the favorites, excluding
     * the one with id <code>excludeAddressModelId</code>. Pass {@link Integer#MIN_VALUE} for using all favorites.
     */
    public static List<AddressModel> getFavoritesExcluding(FavoritesAddressRepository repository, int excludeAddressModelId) {
        List<AddressModel> favoritesAddressList = new ArrayList<>();

        // A null repository falls back to the shared FavoritesAddressRepository instance.
        FavoritesAddressRepository currentRepository = (repository == null ?
                FavoritesAddressRepository.getInstance() :
                repository);

        AddressModel homeFavoriteModel = currentRepository.getHomeFavorite();
        // Home and work are added only when they have a non-empty name, and they are compared
        // against the excluded id even when Integer.MIN_VALUE is passed.
        if (!TextUtils.isEmpty(homeFavoriteModel.getName()) && homeFavoriteModel.getId() != excludeAddressModelId) {
            favoritesAddressList.add(homeFavoriteModel);
        }

        AddressModel workFavoriteModel = currentRepository.getWorkFavorite();
        if (!TextUtils.isEmpty(workFavoriteModel.getName()) && workFavoriteModel.getId() != excludeAddressModelId) {
            favoritesAddressList.add(workFavoriteModel);
        }

        // The result keeps the order home, work, then custom favourites in the repository's order.
        List<AddressModel> customFavoritesOrdered = currentRepository.getCustomFavoritesOrdered();
        if (excludeAddressModelId == Integer.MIN_VALUE) {
            favoritesAddressList.addAll(customFavoritesOrdered);
        } else {
            // Every custom favourite with the excluded id is dropped, so with ids 5, 7, 5 and
            // exclusion 5 only 7 remains.
            for (int i = 0; i < customFavoritesOrdered.size(); i++) {
                if (customFavoritesOrdered.get(i).getId() != excludeAddressModelId) {
                    favoritesAddressList.add(customFavoritesOrdered.get(i));
                }
            }
        }

        return favoritesAddressList;
    }


    /**
     * Runs only when the suggestion has a non-empty subtitle; otherwise neither callback method is
     * called. The subtitle is the lookup query, the work runs on the io scheduler and results
     * arrive on the main thread. The Disposable returned by subscribe is discarded.
     */
    @SuppressLint("CheckResult")
    public static void geocodeAddress(Suggestion suggestion, final AddressCallback callback) {
        if (!TextUtils.isEmpty(suggestion.getSubtitle())) {
            GooglePlacesManager.getInstance().getAddress(suggestion.getSubtitle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        // The first address line is overwritten with the suggestion item's name,
                        // so the item must be non-null here; the new Suggestion has a null place
                        // id.
                        address.setAddressLine(0, suggestion.getItem().getName());
                        if (callback != null)
                            callback.onSuccess(new Suggestion(address, null));
                    }, throwable -> {
                        if (callback != null) callback.onFailure();
                    });
        }
    }

    /**
     * Looks up the location of a place suggestion by its place id. The resolved suggestion keeps
     * the original name and place id; a failed or empty answer calls onFailure.
     */
    public static void fetchPlaceDetails(Suggestion suggestion, final AddressCallback callback) {
        new GooglePlaceDetailsRequest(suggestion.getPlaceId(),
                ViaRiderApplication.getInstance().getString(R.string.string_google_maps_api_key),
                GooglePlacesManager.getInstance().getSessionToken(),
                response -> {
                    GeocodedAddress place = response != null ? response.getResult() : null;
                    if (place == null || place.getGeometry() == null || place.getGeometry().getLocation() == null) {
                        if (callback != null) callback.onFailure();
                        return;
                    }
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(place.getGeometry().getLocation().getLat());
                    address.setLongitude(place.getGeometry().getLocation().getLng());
                    // The feature name is the item's name when there is an item, and the formatted
                    // address otherwise.
                    address.setFeatureName(suggestion.getItem() != null ? suggestion.getItem().getName() : place.getFormattedAddress());
                    address.setAddressLine(0, place.getFormattedAddress());
                    if (callback != null) callback.onSuccess(new Suggestion(address, suggestion.getPlaceId()));
                },
                error -> {
                    LOGGER.error("Place details request failed for " + suggestion.getPlaceId());
                    if (callback != null) callback.onFailure();
                }).send();
    }

    /**
     * Every call of fetchPlaceDetails ends in exactly one of these methods, and so does every call
     * of geocodeAddress with a non-empty subtitle.
     */
    public interface AddressCallback {
        void onSuccess(Suggestion suggestion);

        void onFailure();
    }
}
