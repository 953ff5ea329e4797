/*
 * Resolves a location to an AddressSet by calling the reverse geocoding endpoint synchronously on
 * an RxJava io thread and delivering the result or error on the main thread. When the options
 * allow it, results are kept in a 20-entry LRU cache keyed by coordinates, and a later request for
 * the same point is answered from it.
 */
package via.rider.util.address.resolver;

import android.content.Context;
import android.util.LruCache;

import com.google.android.gms.maps.model.LatLng;


import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import dc.micro_transit.R;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.infra.frontend.APIManager;
import via.rider.model.AddressSet;

/**
 * Turns a location into an AddressSet with Google's reverse geocoding web API, off the main thread; the
 * listeners are called on the main thread.
 */
public class AddressResolver {
    private static final int CACHE_SIZE = 20;

    private final Context context;
    private final ResolverOptions options;
    private final LruCache<LatLng, AddressSet> cache = new LruCache<>(CACHE_SIZE);

    public AddressResolver(Context context, ResolverOptions options) {
        // The application context is kept, so a resolver held across screens does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void resolve(AddressResolveRequest request, OnResolved onResolved, OnError onError) {
        // A hit needs exactly equal coordinates; with caching off the cache is never read or
        // written.
        AddressSet cached = options.isCacheResults() ? cache.get(request.getLocation()) : null;
        if (cached != null) {
            // On a hit onResolved runs at once, on the caller's thread, before resolve returns.
            onResolved.onResolved(new Result(request, cached));
            return;
        }
        // Any exception from lookup, including a failed network call, reaches onError instead.
        Single.fromCallable(() -> lookup(request.getLocation()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressSet -> {
                    if (options.isCacheResults()) {
                        // Only successful lookups are stored; 21 distinct points evict the least
                        // recently used one.
                        cache.put(request.getLocation(), addressSet);
                    }
                    onResolved.onResolved(new Result(request, addressSet));
                }, onError::onError);
    }

    /**
     * Blocks on the HTTP call, which is why it only runs on the io scheduler; a point at 40.008,
     * -75.1 is sent as "40.008,-75.1".
     */
    private AddressSet lookup(LatLng location) throws Exception {
        GeocodeResponse response = APIManager.getInstance().getApi(GoogleApi.class)
                .getGoogleReverseGeocode(context.getString(R.string.string_google_maps_api_key), location.latitude + "," + location.longitude)
                .execute().body();
        return response.getAddressEntity();
    }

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
