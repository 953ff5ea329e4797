package via.rider.listeners;

import android.view.MotionEvent;

/**
 * Receives the touch events of the map view.
 */
public interface MapEventListener {

    /**
     * Receives every touch event of the map view.
     */
    void onMapTouchEvent(MotionEvent event);
}
