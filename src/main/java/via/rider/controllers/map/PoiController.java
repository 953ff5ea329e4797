/*
 * Keeps the points of interest loaded from PoiRepository as map markers and answers distance
 * queries against them. The list arrives through setPois, either from each emission of the
 * repository's observable list or from one synchronous load, and each call removes every marker
 * and redraws. Markers exist only while a map is set, so onMapReady draws them again once the map
 * arrives. A marker shows only when both the visible flag and the optional LatLngFilter allow it,
 * and lookups scan the whole list for the closest POI within a radius.
 */
package via.rider.controllers.map;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.dialog.BaseSelectionDialog;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.model.TripPointType;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;

/**
 * Shows the stored points of interest on the map, finds the one at or near a map point and offers
 * it to the rider in a popup.
 */
public class PoiController extends BaseMapController {

    /** A point this close (metres) to a POI is "at" it. */
    private static final double AT_POI_METERS = 5;
    /** A point this close (metres) to a POI is near it. */
    private static final double NEARBY_METERS = 50;

    private final PoiRepository poiRepository = new PoiRepository();
    private final List<PoiEntity> pois = new ArrayList<>();
    /**
     * One marker per drawn POI, keyed by the entity; drawMarkers skips POIs already here, so
     * calling it again after onMapReady adds no duplicates.
     */
    private final Map<PoiEntity, Marker> markers = new HashMap<>();
    @Nullable
    private LatLngFilter visibilityFilter;
    private boolean visible = true;

    public PoiController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        super(activity, googleMap);
        // With a lifecycle owner the list is observed, so later changes replace the markers while
        // the activity is active; otherwise the list is read once here and never refreshed.
        if (activity instanceof LifecycleOwner) {
            poiRepository.getMapPoiListAsync().observe((LifecycleOwner) activity, this::setPois);
        } else {
            setPois(poiRepository.getMapPoiList());
        }
    }

    private void setPois(@Nullable List<PoiEntity> list) {
        // Old markers must leave the map before the map entries are dropped, or they would stay
        // drawn with no way to remove them.
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
        pois.clear();
        if (list != null) {
            pois.addAll(list);
        }
        drawMarkers();
    }

    private void drawMarkers() {
        // Without a map the POIs stay in the list with no markers; onMapReady calls this again.
        if (googleMap == null) {
            return;
        }
        for (PoiEntity poi : pois) {
            // POIs with isOnMap false or no position get no marker, though findNearest still
            // considers any POI with a position.
            if (!markers.containsKey(poi) && poi.isOnMap() && poi.getLatLng() != null) {
                MarkerOptions options = new MarkerOptions().position(poi.getLatLng()).title(poi.getTitle());
                if (poi.getPoiType() != null) {
                    options.icon(BitmapDescriptorFactory.fromResource(poi.getPoiType().getPopupIconResId()));
                }
                markers.put(poi, googleMap.addMarker(options));
            }
        }
        updateVisibility();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        super.onMapReady(googleMap);
        drawMarkers();
    }

    private boolean isShown(@NonNull PoiEntity poi) {
        return visibilityFilter == null || visibilityFilter.accept(poi.getLatLng());
    }

    /**
     * A marker shows only when the controller is visible and the filter, if set, accepts the POI's
     * position.
     */
    private void updateVisibility() {
        for (Map.Entry<PoiEntity, Marker> entry : markers.entrySet()) {
            entry.getValue().setVisible(visible && isShown(entry.getKey()));
        }
    }

    public void setVisibilityFilter(@Nullable LatLngFilter filter) {
        visibilityFilter = filter;
        updateVisibility();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateVisibility();
    }

    /**
     * Linear scan keeping the closest POI whose distance is at most maxMeters; best starts at the
     * radius, so a POI farther out never wins. With radius 50, A at 30 m then B at 20 m: A sets
     * best to 30, B sets it to 20, and B is returned. On a tie the later POI wins, because the
     * test is <=.
     */
    @Nullable
    private PoiEntity findNearest(@Nullable LatLng latLng, double maxMeters) {
        if (latLng == null) {
            return null;
        }
        PoiEntity nearest = null;
        double best = maxMeters;
        for (PoiEntity poi : pois) {
            if (poi.getLatLng() == null) {
                continue;
            }
            double distance = SphericalUtil.computeDistanceBetween(latLng, poi.getLatLng());
            if (distance <= best) {
                best = distance;
                nearest = poi;
            }
        }
        return nearest;
    }

    /**
     * The POI at the point itself, if any.
     */
    @Nullable
    public PoiEntity getPoiAt(@Nullable LatLng latLng) {
        return findNearest(latLng, AT_POI_METERS);
    }

    /**
     * The nearest POI within walking reach of the point, if any.
     */
    @Nullable
    public PoiEntity getPoiForLocation(@Nullable LatLng latLng) {
        return findNearest(latLng, NEARBY_METERS);
    }

    /**
     * Ignores visibility and the filter, unlike isNearby.
     */
    public boolean isPoiNearby(@Nullable LatLng latLng) {
        return getPoiForLocation(latLng) != null;
    }

    /**
     * Whether a POI shown on the map is near the point.
     */
    public boolean isNearby(@Nullable LatLng latLng) {
        PoiEntity poi = getPoiForLocation(latLng);
        return poi != null && visible && isShown(poi);
    }

    /**
     * Offers the POI near the point in a popup when the filter accepts it; otherwise tells the
     * listener nothing was selected.
     */
    public void showPoiSelection(@NonNull LatLng latLng, @NonNull TripPointType type, @Nullable LatLngFilter filter,
                                 @Nullable final BaseSelectionDialog.OnItemSelectedListener listener) {
        PoiEntity poi = getPoiForLocation(latLng);
        // The filter here is the caller's, checked on top of the radius; the controller's own
        // visibilityFilter plays no part.
        if (poi == null || (filter != null && !filter.accept(poi.getLatLng()))) {
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        BaseSelectionDialog.PoiSelectionListener selectionListener;
        // A PoiSelectionListener or null is passed as is; any other listener is wrapped so both of
        // its callbacks are forwarded.
        if (listener == null || listener instanceof BaseSelectionDialog.PoiSelectionListener) {
            selectionListener = (BaseSelectionDialog.PoiSelectionListener) listener;
        } else {
            selectionListener = new BaseSelectionDialog.PoiSelectionListener() {
                @Override
                public void onPoiSelected() {
                    listener.onPoiSelected();
                }

                @Override
                public void onNothingSelected() {
                    listener.onNothingSelected();
                }
            };
        }
        new PoiSelectionDialog(activity, poi, type, selectionListener).show();
    }
}
