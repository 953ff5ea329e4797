package via.rider.controllers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressModel;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;

/**
 * The stored points of interest offered as address suggestions in the address search; follows
 * the stored list for the life of the screen.
 */
public class PoiSuggestionController {

    /**
     * Told each time the stored list changed.
     */
    public interface OnPoisUpdatedListener {
        void onPoisUpdated(@NonNull List<PoiEntity> pois);
    }

    /** A point this close (metres) to a POI is at it. */
    private static final double AT_POI_METERS = 5;

    private final List<PoiEntity> pois = new ArrayList<>();
    @Nullable
    private OnPoisUpdatedListener listener;

    public PoiSuggestionController(@NonNull AppCompatActivity activity) {
        // Observed with the activity as lifecycle owner, so updates stop with the screen.
        new PoiRepository().getPoiList().observe(activity, list -> {
            pois.clear();
            // A null list leaves the POIs empty.
            if (list != null) {
                pois.addAll(list);
            }
            if (listener != null) {
                // The listener gets this controller's own list, which the next update clears and
                // refills. getPois returns a copy.
                listener.onPoisUpdated(pois);
            }
        });
    }

    public void setOnPoisUpdatedListener(@Nullable OnPoisUpdatedListener listener) {
        this.listener = listener;
    }

    @NonNull
    public List<PoiEntity> getPois() {
        return new ArrayList<>(pois);
    }

    /**
     * Whether the point is a POI the rider picked by hand (a manually selected spot).
     */
    public boolean getPoiAt(@Nullable LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        for (PoiEntity poi : pois) {
            // The first POI within 5 m decides, even when a later one in the list is closer.
            if (poi.getLatLng() != null && SphericalUtil.computeDistanceBetween(latLng, poi.getLatLng()) <= AT_POI_METERS) {
                return poi.isManuallySelected();
            }
        }
        return false;
    }

    /**
     * The POI as an address suggestion: its title as name, its description as address.
     */
    @NonNull
    public AddressModel toAddressModel(@NonNull PoiEntity poi) {
        int id = 0;
        // At most 9 digits fit an int (999,999,999 < 2,147,483,647), so parseInt cannot overflow.
        // Longer, empty or non-numeric ids give 0.
        if (!TextUtils.isEmpty(poi.getPoiId()) && TextUtils.isDigitsOnly(poi.getPoiId()) && poi.getPoiId().length() < 10) {
            id = Integer.parseInt(poi.getPoiId());
        }
        // The full description is used, and the short one when it is empty.
        String address = !TextUtils.isEmpty(poi.getDescription()) ? poi.getDescription() : poi.getShortDescription();
        return new AddressModel(id, AddressModel.TYPE_CUSTOM, poi.getTitle(), address, poi.getLatitude(), poi.getLongitude());
    }
}
