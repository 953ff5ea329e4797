package via.rider.util.address.resolver;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import via.rider.frontend.model.geo.LatLngPoint;
import via.rider.frontend.model.geocode.AddressComponent;
import via.rider.frontend.model.geocode.GeocodeStatus;
import via.rider.frontend.model.geocode.GeocodedAddress;
import via.rider.frontend.model.geocode.Geometry;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.model.AddressSet;

/**
 * Turns a location into an AddressSet with the platform geocoder, off the main thread; the
 * listeners are called on the main thread.
 */
public class AddressResolver {
    private static final int CACHE_SIZE = 20;

    private final Context context;
    private final ResolverOptions options;
    private final LruCache<LatLng, AddressSet> cache = new LruCache<>(CACHE_SIZE);

    public AddressResolver(Context context, ResolverOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void resolve(AddressResolveRequest request, OnResolved onResolved, OnError onError) {
        AddressSet cached = options.isCacheResults() ? cache.get(request.getLocation()) : null;
        if (cached != null) {
            onResolved.onResolved(new Result(request, cached));
            return;
        }
        Single.fromCallable(() -> lookup(request.getLocation()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressSet -> {
                    if (options.isCacheResults()) {
                        cache.put(request.getLocation(), addressSet);
                    }
                    onResolved.onResolved(new Result(request, addressSet));
                }, onError::onError);
    }

    private AddressSet lookup(LatLng location) throws Exception {
        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                .getFromLocation(location.latitude, location.longitude, 1);
        List<GeocodedAddress> results = new ArrayList<>();
        if (addresses != null && !addresses.isEmpty()) {
            results.add(toGeocodedAddress(addresses.get(0), location));
        }
        return new GeocodeResponse(null, GeocodeStatus.OK, results).getAddressEntity();
    }

    private static GeocodedAddress toGeocodedAddress(Address address, LatLng location) {
        List<AddressComponent> components = new ArrayList<>();
        addComponent(components, address.getFeatureName(), address.getFeatureName(), "premise",
                !TextUtils.equals(address.getFeatureName(), address.getSubThoroughfare()));
        addComponent(components, address.getSubThoroughfare(), address.getSubThoroughfare(), "street_number", true);
        addComponent(components, address.getThoroughfare(), address.getThoroughfare(), "route", true);
        addComponent(components, address.getLocality(), address.getLocality(), "locality", true);
        addComponent(components, address.getCountryName(), address.getCountryCode(), "country", true);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return new GeocodedAddress(TextUtils.join(", ", lines), components,
                new Geometry(new LatLngPoint(location.latitude, location.longitude), Geometry.LocationType.ROOFTOP),
                null);
    }

    private static void addComponent(List<AddressComponent> components, String longName, String shortName,
                                     String type, boolean condition) {
        if (condition && !TextUtils.isEmpty(longName)) {
            components.add(new AddressComponent(longName, shortName, Collections.singletonList(type)));
        }
    }

    /**
     * A resolved address and the request it answers.
     */
    public static class Result {
        private final AddressResolveRequest request;
        private final AddressSet addressSet;

        public Result(AddressResolveRequest request, AddressSet addressSet) {
            this.request = request;
            this.addressSet = addressSet;
        }

        public AddressResolveRequest getRequest() {
            return request;
        }

        public AddressSet getAddressSet() {
            return addressSet;
        }

        @Override
        public String toString() {
            return "Result{request=" + request + ", addressSet=" + addressSet + "}";
        }
    }

    public interface OnResolved {
        void onResolved(Result result);
    }

    public interface OnError {
        void onError(Throwable error);
    }
}
