/*
 * Keeps one process-wide cache from place text to geocoded Address, and a rolling session token,
 * both guarded by the single instance's monitor. getAddress returns a lazy Observable: on
 * subscription it checks the cache under the lock, geocodes with the lock released, then stores
 * the result under the lock again. Reads return cached entries of any age; only clearOldPlaces
 * removes them.
 */
package via.rider.util;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

import via.rider.ViaRiderApplication;

/**
 * Resolves place descriptions to addresses (cached for a day) and hands out the session token
 * sent with place look-ups; a token is renewed after three minutes, like a place search session.
 */
public class GooglePlacesManager {

    /**
     * 86,400,000 ms; the comparison is strict, so an entry exactly one day old survives
     * clearOldPlaces.
     */
    private static final long PLACE_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * 180,000 ms with a strict >, so a token created at 0 is still returned at 180,000 and
     * replaced at 180,001.
     */
    private static final long SESSION_TOKEN_MAX_AGE_MILLIS = 3 * 60 * 1000L;

    private static GooglePlacesManager instance;

    private final Map<String, CachedAddress> places = new HashMap<>();
    private String sessionToken;
    private long sessionTokenCreatedAt;

    public static synchronized GooglePlacesManager getInstance() {
        if (instance == null) {
            instance = new GooglePlacesManager();
        }
        return instance;
    }

    public synchronized String getSessionToken() {
        long now = System.currentTimeMillis();
        if (sessionToken == null || now - sessionTokenCreatedAt > SESSION_TOKEN_MAX_AGE_MILLIS) {
            sessionToken = UUID.randomUUID().toString();
            sessionTokenCreatedAt = now;
        }
        return sessionToken;
    }

    /**
     * Emits the first address the device geocoder finds for the text, or fails when there is none.
     */
    public Observable<Address> getAddress(String placeDescription) {
        return Observable.fromCallable(() -> {
            // The lock is released before geocoding, so two look-ups of the same text may both
            // query the geocoder; the later put replaces the earlier entry.
            synchronized (this) {
                CachedAddress cached = places.get(placeDescription);
                if (cached != null) {
                    return cached.address;
                }
            }
            // fromCallable adds no scheduler, so this blocking call runs on the subscribing
            // thread; its IOException, like the one below, reaches the subscriber as onError.
            List<Address> found = new Geocoder(ViaRiderApplication.getInstance(), Locale.getDefault()).getFromLocationName(placeDescription, 1);
            if (found == null || found.isEmpty()) {
                throw new IOException("No address found for " + placeDescription);
            }
            Address address = found.get(0);
            synchronized (this) {
                places.put(placeDescription, new CachedAddress(address, System.currentTimeMillis()));
            }
            return address;
        });
    }

    /**
     * Drops cached addresses older than a day.
     */
    public synchronized void clearOldPlaces() {
        long now = System.currentTimeMillis();
        Iterator<CachedAddress> iterator = places.values().iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().savedAt > PLACE_MAX_AGE_MILLIS) {
                iterator.remove();
            }
        }
    }

    private static class CachedAddress {
        private final Address address;
        private final long savedAt;

        CachedAddress(Address address, long savedAt) {
            this.address = address;
            this.savedAt = savedAt;
        }
    }
}
