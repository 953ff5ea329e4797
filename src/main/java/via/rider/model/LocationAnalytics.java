/*
 * Gathers how the rider picked pickup and dropoff in one booking flow: setters and event hooks
 * fill the fields, and toMap flattens them into string properties for the booking events.
 * logAddressSelection records the choice and also sends its own "address_selected" event, but only
 * while enabled is true. setSource, trackSuggestionSelected and logAddressSelection share the
 * selectionParams map, and toMap reads only its "suggestion_type" entry. The duration property
 * appears only after setStartTime has been given a positive time.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import via.rider.infra.analytics.EventsLogger;

/**
 * What the rider did to choose pickup and dropoff in one booking flow (sources, input methods,
 * selected suggestion, locations, passenger count), sent with the booking analytics events.
 */
public class LocationAnalytics {

    /**
     * Gates only the event sent from logAddressSelection; every field is still recorded while this
     * is false.
     */
    private boolean enabled;
    /**
     * 0 means not started; toMap adds selection_duration_ms only when this is positive.
     */
    private long startTime;
    private String pickupSource;
    private String dropoffSource;
    private String pickupInputMethod;
    private String dropoffInputMethod;
    private String typeInType;
    private boolean mapTouched;
    private LatLng pickupLatLng;
    private LatLng dropoffLatLng;
    private int passengersCount;
    private final Map<String, String> selectionParams = new HashMap<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * How the pickup was chosen ("current location", "map pin"); also its selection option.
     */
    public void setSource(String source) {
        pickupSource = source;
        // A later pickup selection through logAddressSelection overwrites this option with its
        // method, while pickupSource keeps the value set here.
        selectionParams.put("pickup_selection_option", source);
    }

    public void setPickupSource(String pickupSource) {
        this.pickupSource = pickupSource;
    }

    public void setDropoffSource(String dropoffSource) {
        this.dropoffSource = dropoffSource;
    }

    public void setPickupInputMethod(String pickupInputMethod) {
        this.pickupInputMethod = pickupInputMethod;
    }

    public void setDropoffInputMethod(String dropoffInputMethod) {
        this.dropoffInputMethod = dropoffInputMethod;
    }

    /**
     * Keys "suggestion_type" and "pickup_selection_option"; a key not yet set gives null.
     */
    public Map<String, String> getSelectionParams() {
        // The live map, not a copy, so callers see later writes; after trackSuggestionSelected it
        // also holds "suggestion_position".
        return selectionParams;
    }

    public String getTypeInType() {
        return typeInType;
    }

    public void trackSuggestionSelected(Suggestion suggestion, int position) {
        // A null suggestion or type stores null under "suggestion_type", which HashMap allows and
        // toMap then leaves out; Locale.US keeps the lowercasing the same on every device
        // language.
        String suggestionType = suggestion != null && suggestion.getType() != null
                ? suggestion.getType().name().toLowerCase(Locale.US) : null;
        selectionParams.put("suggestion_type", suggestionType);
        selectionParams.put("suggestion_position", String.valueOf(position));
    }

    public void onMapTouched() {
        mapTouched = true;
    }

    public void onFavoriteSelected(int markerIndex, TripPointType addressType) {
        // For example, markerIndex 3 gives "favorite 3"; any addressType other than DROPOFF, null
        // included, is taken as the pickup.
        String source = "favorite " + markerIndex;
        if (addressType == TripPointType.DROPOFF) {
            dropoffSource = source;
        } else {
            pickupSource = source;
        }
    }

    /**
     * Records how an address was selected (favorite, suggestion or typed, with its list index)
     * and logs it as an "address_selected" event while enabled.
     */
    public void logAddressSelection(boolean isFavorite, boolean isSuggestion, boolean isTyped, int index,
                                    TripPointType addressType) {
        // Flags are checked in order favorite, suggestion, typed, so with isSuggestion and isTyped
        // both true the method is "suggestion" and typeInType becomes "suggestion".
        String method = isFavorite ? "favorite" : isSuggestion ? "suggestion" : isTyped ? "type in" : "other";
        // typeInType changes only on typed selections, so an earlier value survives later
        // non-typed ones.
        if (isTyped) {
            typeInType = isSuggestion ? "suggestion" : "free text";
        }
        if (addressType == TripPointType.DROPOFF) {
            dropoffInputMethod = method;
        } else {
            pickupInputMethod = method;
            selectionParams.put("pickup_selection_option", method);
        }
        if (enabled) {
            Map<String, String> properties = new HashMap<>();
            // String.valueOf turns a null addressType into the text "null".
            properties.put("address_type", String.valueOf(addressType));
            properties.put("selection_method", method);
            properties.put("index", String.valueOf(index));
            EventsLogger.logCustomProperty("address_selected", MParticle.EventType.Search, properties);
        }
    }

    public void updateLocations(LatLng pickupLatLng, LatLng dropoffLatLng) {
        this.pickupLatLng = pickupLatLng;
        this.dropoffLatLng = dropoffLatLng;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    public boolean hasPickupAddress() {
        return pickupLatLng != null;
    }

    public boolean hasDropoffAddress() {
        return dropoffLatLng != null;
    }

    /**
     * A new map each call, so callers may add their own keys. Unset values are left out.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        putIfSet(map, "pickup_source", pickupSource);
        putIfSet(map, "dropoff_source", dropoffSource);
        putIfSet(map, "pickup_input_method", pickupInputMethod);
        putIfSet(map, "dropoff_input_method", dropoffInputMethod);
        putIfSet(map, "type_in_type", typeInType);
        putIfSet(map, "suggestion_type", selectionParams.get("suggestion_type"));
        if (pickupLatLng != null) {
            map.put("pickup_lat", String.valueOf(pickupLatLng.latitude));
            map.put("pickup_lng", String.valueOf(pickupLatLng.longitude));
        }
        if (dropoffLatLng != null) {
            map.put("dropoff_lat", String.valueOf(dropoffLatLng.latitude));
            map.put("dropoff_lng", String.valueOf(dropoffLatLng.longitude));
        }
        // Always present, so an untouched flow still reports "0" and "false".
        map.put("passengers_count", String.valueOf(passengersCount));
        map.put("map_touched", String.valueOf(mapTouched));
        if (startTime > 0) {
            // Measured when toMap runs, not when the selection ends: a start 4500 ms before the
            // call gives "4500".
            map.put("selection_duration_ms", String.valueOf(System.currentTimeMillis() - startTime));
        }
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
