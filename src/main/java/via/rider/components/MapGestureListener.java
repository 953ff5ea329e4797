/*
 * Touch listener that passes each map touch to the callback and then feeds it to a pinch detector
 * and a scroll detector. The pinch detector reports scale factors, and the scroll detector reports
 * scroll distances followed by a plain scrolled notice. An up or cancel event reports the end of
 * the gesture. No touch is consumed, so the map view still handles each one itself.
 */
package via.rider.components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import via.rider.model.ZoomAction;

/**
 * Touch listener over the map that reports raw touches, scrolls, pinch zooms and the end of a
 * gesture to a {@link Callback}. The callback also takes the map's idle, accessibility,
 * interactivity and zoom-button events from the map wrapper.
 */
public class MapGestureListener implements View.OnTouchListener {

    public interface Callback {

        void onMapTouchEvent(MotionEvent event);

        void onMapScrolledBy(float deltaX, float deltaY);

        void onMapGestureFinished();

        void onMapZoomed(double newRatio);

        void onMapPanned(float diffX, float diffY);

        void onMapScrolled();

        void onMapIdle();

        void onAccessibilityChanged();

        void setMapInteractive(boolean interactive);

        void onZoomAction(ZoomAction action);
    }

    private final Callback callback;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public MapGestureListener(Context context, final Callback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are measured since the previous scroll event and are positive when the
                // finger moves left or up.
                callback.onMapScrolledBy(distanceX, distanceY);
                callback.onMapScrolled();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the ratio since the last scale event, for example about 1.1 while
                // the fingers spread and 0.9 while they pinch.
                callback.onMapZoomed(detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw event is reported before any scroll or zoom it causes.
        callback.onMapTouchEvent(event);
        // The scale detector runs first, so a pinch's zoom is reported before any scroll from the
        // same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            callback.onMapGestureFinished();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }
}
