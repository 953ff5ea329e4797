/*
 * Supplies the passenger ("plus one") types for the current city from three sources: a persistent
 * repository keyed by city id, an in-memory cache stamped with its creation time, and a frontend
 * server request. fetchPlusOneTypes serves stored data immediately and refreshes it in the
 * background, or requests it and then saves and delivers it when nothing is stored.
 * getPassengerTypes reads the in-memory cache while it is under an hour old, and otherwise reads
 * the repository. Lists are copied through RxJava streams that are collected with blocking calls,
 * so the helpers return plain lists synchronously.
 */
package via.rider.bus;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.request.PlusOneTypesRequest;
import via.rider.frontend.response.PassengersConfig;
import via.rider.infra.R;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.PlusOneTypeRepository;

/**
 * [ConcessionPlusOne]
 * Class that manages the retrieval and update of plus one types from the frontend server.
 */
public class PlusOneManager {

    private static final ViaLogger logger = ViaLogger.getLogger(PlusOneManager.class);

    /**
     * first is the System.currentTimeMillis() timestamp at caching time; second is the copied
     * list, which can be null when an empty list was cached.
     */
    private Pair<Long, List<PlusOneType>> cachedPassengerTypes;
    private PlusOneTypeRepository repository;

    public PlusOneManager() {
        this.repository = new PlusOneTypeRepository(ViaRiderApplication.getInstance());
    }

    /**
     * Sums the current passengers count of all the given passenger types.
     */
    public static int countPassengers(@Nullable List<PlusOneType> passengerTypes) {
        if (!ListUtils.isEmpty(passengerTypes)) {
            // Reduces with a seed of 0 and blocks until the sum is ready; for example, counts 2, 0
            // and 1 give 3. A null or empty list returns 0 without building a stream.
            return Observable.fromIterable(passengerTypes).map(passengerType -> passengerType.getCurrentPassengersCount()).reduce(0,
                    (integer, integer2) -> integer + integer2).blockingGet();
        }
        return 0;
    }

    /**
     * Returns the last cached passenger types. When the app is killed, the cache will be deleted.
     */
    public List<PlusOneType> getCachedPassengerTypes() {
        return cachedPassengerTypes != null ? cachedPassengerTypes.second : null;
    }

    /**
     * Access point for retrieving plus one types. Takes care of caching the response, requesting the frontend server for values, and updating the cache.
     */
    public void fetchPlusOneTypes(@NonNull ViaRiderActivity activity,
                                  @NonNull ResponseListener<PassengersConfig> responseListener,
                                  @NonNull ErrorListener errorListener,
                                  @NonNull ActionCallback<Boolean> fetchingCallback) {
        // Stored data for the activity's city takes priority over a network round trip.
        PassengersConfig storedPassengerTypes = ObjectUtils.resolveOrNull(() -> repository.getPlusOneTypes(activity.getCityId()));
        if (storedPassengerTypes != null && !ListUtils.isEmpty(storedPassengerTypes.getPlusOneType())) {
            logger.error("ConcessionPlusOne: getPassengersTypesResponse is not empty, delivering saved one and requesting a new one");
            responseListener.onResponse(storedPassengerTypes);
            // Background refresh: the response only updates storage, and with no error listener
            // any failure is only logged.
            requestPlusOneTypes(activity, response -> repository.savePlusOneTypes(activity.getCityId(), response), null);
        } else {
            // The loading signal is raised only on this path, where the caller has nothing to show
            // until the request returns.
            fetchingCallback.call(true);
            logger.error("ConcessionPlusOne: getPassengersTypesResponse is empty, requesting a new one");
            // Saves before delivering, so the listener sees data that is already persisted.
            requestPlusOneTypes(activity, response -> {
                repository.savePlusOneTypes(activity.getCityId(), response);
                responseListener.onResponse(response);
            }, errorListener);
        }
    }

    /**
     * @return the current passenger types of the user.
     */
    public List<PlusOneType> getPassengerTypes(@NonNull ViaRiderActivity activity) {
        List<PlusOneType> passengerTypes;
        // The cache expires after 3600000 ms, one hour. For example, a cache made 30 minutes ago
        // is reused, but one made 61 minutes ago is bypassed for storage. The cache is not
        // refreshed by this method.
        if (cachedPassengerTypes == null || System.currentTimeMillis() - cachedPassengerTypes.first >= 3600000L) {
            passengerTypes = loadSavedPlusOneTypes(activity);
        } else {
            passengerTypes = cachedPassengerTypes.second;
        }

        if (!ListUtils.isEmpty(passengerTypes)) {
            // Returns trimmed copies that keep only id, current count and min count, and drops
            // types with no passengers selected. For example, counts [1, 0] produce one item.
            return mapPassengerTypes(passengerTypes, passengerType ->
                    new PlusOneType(passengerType.getId(),
                            passengerType.getCurrentPassengersCount(),
                            null, passengerType.getMinPassengersCount(),
                            null, null, null))
                    .filter(passengerType -> passengerType.getCurrentPassengersCount() > 0).toList().blockingGet();
        } else {
            // An empty result also discards the in-memory cache, so the next call reads storage
            // again.
            cachedPassengerTypes = null;
            return null;
        }
    }

    /**
     * Copy list of passenger types for caching / returning a previously cached list.
     */
    private List<PlusOneType> copyPassengerTypes(@Nullable List<PlusOneType> passengerTypes) {
        if (!ListUtils.isEmpty(passengerTypes)) {
            // Builds new PlusOneType objects with every field, so the cache does not hold the
            // instances the caller passed in.
            return mapPassengerTypes(passengerTypes,
                    original -> new PlusOneType(original.getId(),
                            original.getCurrentPassengersCount(),
                            original.getMaxPassengersCount(),
                            original.getMinPassengersCount(),
                            original.getSubtitle(),
                            original.getTitle(),
                            original.getIcon()))
                    .toList().blockingGet();
        }
        return null;
    }

    /**
     * Cache the given passenger types in memory for an hour.
     */
    public void cachePassengerTypes(@Nullable List<PlusOneType> passengerTypes) {
        if (passengerTypes != null) {
            // A non-null but empty list is stored as a pair with a null list, which
            // getPassengerTypes then treats as empty and clears.
            this.cachedPassengerTypes = new Pair<>(System.currentTimeMillis(), copyPassengerTypes(passengerTypes));
        } else {
            this.cachedPassengerTypes = null;
        }
    }

    /**
     * Fetch the user's saved passenger types from the previous session.
     */
    public List<PlusOneType> loadSavedPlusOneTypes(@NonNull ViaRiderActivity activity) {
        return ObjectUtils.resolveOrNull(() -> repository.getPlusOneTypes(activity.getCityId()).getPlusOneType());
    }

    /**
     * Make a request to the frontend server for plus one types.
     */
    private void requestPlusOneTypes(@NonNull ViaRiderActivity activity, @NonNull ResponseListener<PassengersConfig> responseListener, @Nullable ErrorListener errorListener) {
        logger.debug("ConcessionPlusOne: requesting plus one types");
        PlusOneTypesRequest request = new PlusOneTypesRequest(activity.getCredentials(), activity.getCityId(), activity.createRequestHeaders(), response -> {
                logger.debug("ConcessionPlusOne: response received");
                // A null response or one without types is reported as a server error, but only
                // when an error listener was supplied; otherwise it is dropped.
                if (response != null && !ListUtils.isEmpty(response.getPlusOneType())) {
                    responseListener.onResponse(response);
                } else {
                    if (errorListener != null) {
                        logger.debug("ConcessionPlusOne: empty response received");
                        errorListener.onErrorResponse(new APIError(activity.getResources().getString(R.string.error_server)));
                    }
                }
            }, error -> {
            logger.error("ConcessionPlusOne: onErrorResponse", error);
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        });
        request.send();
    }

    /**
     * Maps the given plus one types using the given mapper.
     */
    private Observable<PlusOneType> mapPassengerTypes(@NonNull List<PlusOneType> passengerTypes, Function<PlusOneType, PlusOneType> mapper) {
        return Observable.fromIterable(passengerTypes).map(mapper);
    }

    /**
     * Drops the stored plus one types.
     */
    public void clear() {
        repository.drop();
    }
}
