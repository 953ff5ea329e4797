/*
 * Wraps a Google map so that touches are intercepted before the map sees them. It handles its own
 * double-tap zoom and two-finger pinch zoom, detects taps on a marker's custom info window, and
 * keeps an accessibility overlay placed over that window. attachMap must run first, because it
 * supplies the map, the info window offset, the touch exploration state and the overlay child;
 * showInfoWindow then records which marker and window are shown. dispatchTouchEvent counts fingers
 * from the event stream, sends multi-finger events to a ScaleGestureDetector instead of the map,
 * and hit-tests the info window through getInfoWindowRect, which updateTalkBack also uses to size
 * and place the overlay.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;

public class MapWrapperLayout extends FrameLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MapWrapperLayout.class);

    /**
     * Marker size in pixels, read once per constructor. getMarkerBounds uses it to build a box
     * centred on the marker's screen point.
     */
    private final int markerWidth;
    private final int markerHeight;

    private GoogleMap map;
    private Marker marker;
    /**
     * Pixels between the marker's projected screen point and the bottom edge of the info window,
     * used by getInfoWindowRect.
     */
    private int infoWindowOffset;
    private View infoWindow;

    private boolean infoWindowClickable;

    /**
     * Number of pointers currently down, as tracked by dispatchTouchEvent. A value above 1 sends
     * events to the scale detector instead of the map.
     */
    int fingerCount = 0;
    /**
     * Millisecond times of the first and second tap of a possible double tap. clickCount counts
     * the taps in the current 300 ms window.
     */
    long firstClickTime = 0;
    long secondClickTime = 0;
    int clickCount = 0;
    /**
     * Event time of the last camera update from a pinch, used to space those updates at least 50
     * ms apart.
     */
    private long lastZoomTime = 0;
    /**
     * Finger span when the last zoom step was applied. The value -1 means the current pinch has no
     * baseline yet.
     */
    private float lastSpan = -1;

    private ScaleGestureDetector scaleDetector;

    /**
     * Cached measured size of the info window. A value of 0 means the window is measured again on
     * the next getInfoWindowRect call.
     */
    private int infoWindowWidth = 0;
    private int infoWindowHeight = 0;

    /**
     * Child with id infoWindowTalkBack, laid over the info window so that a screen reader can
     * focus it and read its description.
     */
    private View talkBackView;

    private boolean touchExplorationEnabled;
    /**
     * True once the overlay has been sized and given its description for the current info window.
     * It is cleared whenever the window, its measured size or the accessibility state changes.
     */
    private boolean talkBackShown = false;

    /**
     * setGesturesEnabled switches both flags together. When a flag is false, pinches and taps are
     * only logged and never turned into zoom.
     */
    private boolean zoomGesturesEnabled = true;
    private boolean clickGesturesEnabled = true;

    private InfoWindowTouchListener infoWindowTouchListener;

    /**
     * Told when a touch on the map ends; cancelled when the gesture was cancelled.
     */
    public interface OnMapTouchListener {
        void onMapTouched(boolean cancelled);
    }

    /**
     * Receives, on a touch down inside the shown info window, whether the touch fell in the
     * window's left half.
     */
    public interface InfoWindowTouchListener{
        void onInfoWindowSideTap(boolean isLeftSide);
    }

    public MapWrapperLayout(Context context) {

        super(context);

        markerWidth = getResources().getDimensionPixelOffset(R.dimen.marker_width);
        markerHeight = getResources().getDimensionPixelOffset(R.dimen.marker_height);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        markerWidth = getResources().getDimensionPixelOffset(R.dimen.marker_width);
        markerHeight = getResources().getDimensionPixelOffset(R.dimen.marker_height);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        markerWidth = getResources().getDimensionPixelOffset(R.dimen.marker_width);
        markerHeight = getResources().getDimensionPixelOffset(R.dimen.marker_height);
    }

    /**
     * initialise the scale detector with pinch zoom implementation
     */
    private void initScaleDetector() {
        // The detector only reports spans. Zooming is done by turning the ratio between the
        // current span and lastSpan into camera zoom steps.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

                if (zoomGesturesEnabled) {
                    // The first onScale of a pinch only records the starting span, so no zoom
                    // happens until the fingers move again.
                    if (lastSpan == -1) {
                        lastSpan = scaleGestureDetector.getCurrentSpan();
                    } else if (scaleGestureDetector.getEventTime() - lastZoomTime >= 50) {
                        // Camera updates are limited to one per 50 ms of event time, each animated
                        // over 50 ms. lastSpan then moves to the current span, so every step
                        // measures only new movement.
                        lastZoomTime = scaleGestureDetector.getEventTime();
                        map.animateCamera(CameraUpdateFactory.zoomBy(calculateZoomSteps(scaleGestureDetector.getCurrentSpan(), lastSpan)), 50, null);
                        lastSpan = scaleGestureDetector.getCurrentSpan();
                    }
                    return false;
                }
                logger.debug("zoom event not registered");
                return true;
            }

            /**
             * Called when a two-finger scale gesture is detected. At this
             * point all pointers are down (pressed).
             * @param scaleGestureDetector Detector that reports gesture events
             * @return false if an event is directly consumed or returns true if processed and not consumed (so various
             * aspects of this gesture may continue to be reported).
             */
            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Resetting the baseline keeps a new pinch from measuring against the span of an
                // earlier one.
                lastSpan = -1;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                lastSpan = -1;
            }
        });
    }

    private void setClickGesturesEnabled(boolean clickEnabled) {
        clickGesturesEnabled = clickEnabled;
    }

    private void setZoomGesturesEnabled(boolean touchEnabled) {
        zoomGesturesEnabled = touchEnabled;
    }

    /**
     * calculating the zoom steps
     */
    private float calculateZoomSteps(float currentSpan, float endSpan) {

        // One zoom level corresponds to the finger span changing by a factor of 1.55. For example,
        // a span going from 100 to 155 px gives log(1.55)/log(1.55) = 1 level in, 155 to 100 gives
        // -1 (zoom out), and an unchanged span gives 0.
        return (float) (Math.log(currentSpan / endSpan) / Math.log(1.55));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Set when this touch down lands on the info window. It makes the method report the event
        // as consumed without passing it to the map.
        boolean infoWindowTouch = false;

        // Hit-testing happens only on the first finger down, and only while a marker's info window
        // is shown.
        if (marker != null && marker.isInfoWindowShown() && map != null
                && infoWindow != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            Rect infoWindowRect = getInfoWindowRect();

            if (infoWindowRect.contains(x, y)) {
                infoWindowTouch = true;

                if(infoWindowTouchListener != null){
                    // Splits the rectangle at its horizontal midpoint. For example, left 100 and
                    // right 300 give a midpoint of 200, so x = 150 is the left side and x = 250 is
                    // the right side.
                    boolean isLeftSide = x<infoWindowRect.left + (infoWindowRect.right - infoWindowRect.left)/2;
                    infoWindowTouchListener.onInfoWindowSideTap(isLeftSide);
                }
            }
        }

        // With a clickable info window, the layout does no gesture tracking of its own and passes
        // every event straight to its children, including the map.
        if (infoWindowClickable) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:

                // When one of several fingers lifts while others stay down, scrolling is switched
                // off at once. 200 ms later all map gestures are turned off and scrolling alone is
                // turned back on. The delayed task checks map again because it runs later on the
                // main thread.
                fingerCount--;

                if (fingerCount > 0 && map != null) {

                    map.getUiSettings().setScrollGesturesEnabled(false);
                    ActivityUtil.scheduleOnMainThread(() ->{
                        if (map != null) {
                            map.getUiSettings().setAllGesturesEnabled(false);
                            map.getUiSettings().setScrollGesturesEnabled(true);
                        }
                        }, 200);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                fingerCount++;
                break;
            case MotionEvent.ACTION_DOWN:


                // A tap more than 300 ms after the first one starts a new sequence. For example,
                // taps at 0 ms and 200 ms give clickCount 2 and a 400 ms zoom-in; a tap at 1000 ms
                // then resets the count and becomes a new first tap.
                if (clickGesturesEnabled) {
                    if (firstClickTime != 0 && System.currentTimeMillis() - firstClickTime > 300) {
                        logger.debug(" clickCount=0 ");
                        clickCount = 0;
                    }
                    ++clickCount;
                    if (clickCount == 1) {
                        logger.debug(" clickCount=1 ");
                        firstClickTime = System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        logger.debug(" clickCount=2 ");
                        secondClickTime = System.currentTimeMillis();
                        if (secondClickTime - firstClickTime < 300 && map != null) {
                            CameraUpdate update = CameraUpdateFactory.zoomIn();
                            map.animateCamera(update, 400, null);
                            logger.debug("on double click event ");

                        }
                    }
                    // A new gesture starts with one finger. This is only set while click gestures
                    // are enabled, so with them off the count keeps its earlier value.
                    fingerCount = 1;
                }
                else{
                    logger.debug("click event not registered");
                }


                break;

            case MotionEvent.ACTION_UP:
                // The last finger up ends the gesture, so the next event sequence starts counting
                // from zero.
                fingerCount = 0;
                break;
        }

        // Multi-finger events are consumed by the scale detector and never reach the map, so the
        // map's own pinch handling is bypassed. The detector is created here if attachMap has not
        // built it yet.
        if (fingerCount > 1) {
            logger.debug("2fingersaction ");
            if (scaleDetector == null) {
                initScaleDetector();
            }
            return scaleDetector.onTouchEvent(event);

        } else if(fingerCount<1) {
            logger.debug("onefinger ");
        }

        // The || short-circuits. An info window touch returns true without calling super, so the
        // map never sees that touch down.
        if(infoWindowTouch || super.dispatchTouchEvent(event)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Places the info window centred horizontally above the marker's screen point, with its bottom
     * infoWindowOffset pixels above that point. For example, point (500, 800), a 200 by 100 window
     * and offset 40 give left 400, top 660, right 600, bottom 760. Returns an empty rectangle with
     * no map and null with no marker.
     */
    @Nullable
    public Rect getInfoWindowRect(){
        if (marker == null){
            return null;
        }
        Rect rect = new Rect();
        if (map != null) {
            Point mapPoint = map.getProjection().toScreenLocation(marker.getPosition());

            // Measuring with UNSPECIFIED specs gives the window's natural size. The size is cached
            // until showInfoWindow clears it, and talkBackShown is cleared so that the overlay is
            // resized to match.
            if (infoWindowWidth == 0 || infoWindowHeight == 0) {
                talkBackShown = false;
                infoWindow.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
                infoWindowWidth = infoWindow.getMeasuredWidth();
                infoWindowHeight = infoWindow.getMeasuredHeight();
            }
            rect.set(mapPoint.x - infoWindowWidth / 2, mapPoint.y - infoWindowHeight - infoWindowOffset,
                    mapPoint.x + infoWindowWidth / 2, mapPoint.y - infoWindowOffset);
        }
        return rect;
    }

    /**
     * Builds a markerWidth by markerHeight box centred on the marker's screen point, using integer
     * halves. For example, a width of 45 gives 22 pixels on each side, so the box is 44 wide.
     * Returns an empty rectangle with no map and null with no marker.
     */
    @Nullable
    public Rect getMarkerBounds(Marker marker) {
        if (marker == null){
            return null;
        }
        Rect rect = new Rect();
        if (map != null) {
            Point mapPoint = map.getProjection().toScreenLocation(marker.getPosition());

            rect.set(mapPoint.x - markerWidth / 2, mapPoint.y - markerHeight / 2,
                    mapPoint.x + markerWidth / 2, mapPoint.y + markerHeight / 2);
        }
        return rect;
    }

    /**
     * Turns pinch zoom and double-tap handling on or off together. Turning click gestures off also
     * stops ACTION_DOWN from resetting fingerCount.
     */
    public void setGesturesEnabled(boolean shouldEnable){
        setZoomGesturesEnabled(shouldEnable);
        setClickGesturesEnabled(shouldEnable);
    }

    /**
     * When true, dispatchTouchEvent passes every event to the children unchanged and skips finger
     * counting, pinch zoom and double taps. Info window hit-testing still runs.
     */
    public void setInfoWindowClickable(boolean infoWindowClickable) {
        this.infoWindowClickable = infoWindowClickable;
    }

    public void setInfoWindowTouchistener(InfoWindowTouchListener infoWindowTouchistener) {
        this.infoWindowTouchListener = infoWindowTouchistener;
    }

    /**
     * Runs only while touch exploration is on and a shown info window has non-empty tvText. Size,
     * visibility and content description are applied once per talkBackShown cycle, but the
     * position is set on every call so the overlay can follow the window as the map moves.
     */
    public void updateTalkBack(){
        if (touchExplorationEnabled && marker != null && marker.isInfoWindowShown() && map != null
                && infoWindow != null) {
            Rect bounds = getInfoWindowRect();
            TextView text = infoWindow.findViewById(R.id.tvText);
            if (talkBackView != null && text != null && !TextUtils.isEmpty(text.getText())) {
                if (!talkBackShown) {
                    talkBackShown = true;
                    talkBackView.setVisibility(VISIBLE);
                    talkBackView.setFocusableInTouchMode(true);
                    talkBackView.getLayoutParams().width = bounds.width();
                    talkBackView.getLayoutParams().height = bounds.height();
                    talkBackView.setContentDescription(text.getText().toString());
                    talkBackView.requestLayout();
                }
                talkBackView.setX(bounds.left);
                talkBackView.setY(bounds.top);
            }
        }
    }

    /**
     * Reads the touch exploration state again (the accessibility setting changed) and shows or
     * hides the info window's accessibility overlay to match.
     */
    public void refresh() {
        AccessibilityManager am = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        touchExplorationEnabled = am.isTouchExplorationEnabled();
        // Cleared so that updateTalkBack applies the size and description again instead of only
        // moving the overlay.
        talkBackShown = false;
        if (touchExplorationEnabled) {
            updateTalkBack();
        } else {
            hideTalkBack();
        }
    }

    public void hideTalkBack(){
        if (talkBackView != null){
            talkBackView.setVisibility(GONE);
        }
    }

    /**
     * Resetting the cached size makes the next getInfoWindowRect measure the new view.
     */
    public void showInfoWindow(Marker marker, View infoWindow){
        this.marker = marker;
        this.infoWindow = infoWindow;
        infoWindowWidth = 0;
        infoWindowHeight = 0;
        talkBackShown = false;
        updateTalkBack();
    }

    /**
     * Touch exploration state is read here and in refresh(), so later changes to the accessibility
     * setting take effect only after the map is attached again or refresh() runs.
     */
    public void attachMap(GoogleMap map, int infoWindowOffset){
        // Must run before touches are handled, because the zoom and rectangle code depend on map.
        // The overlay is looked up among this layout's own children.
        this.map = map;
        this.infoWindowOffset = infoWindowOffset;
        final ViaRiderApplication app = ViaRiderApplication.getInstance();
        AccessibilityManager am =
                (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        touchExplorationEnabled = am.isTouchExplorationEnabled();
        talkBackView = findViewById(R.id.infoWindowTalkBack);
        // Built here eagerly; dispatchTouchEvent also builds it lazily if it is missing.
        initScaleDetector();
    }
}
