/*
 * Stores the map camera's follow mode as one string in its own preferences file.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers what the map camera last followed (a MapPinType name).
 */
public class ZoomTrackingRepository extends BaseRepository {

    private static final String ZOOM_TRACKING_PREFS = "via.rider.repository.ZOOM_TRACKING_PREFS";
    private static final String ZOOM_MODE = "via.rider.repository.ZOOM_MODE";

    public ZoomTrackingRepository(Context context) {
        super(context, ZOOM_TRACKING_PREFS);
    }

    public void setZoomMode(String zoomMode) {
        // Stored as given, so each call overwrites the last mode without any check.
        setString(ZOOM_MODE, zoomMode);
    }
}
