package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.listeners.MapEventListener;

/**
 * The Google map fragment of the map screens. Its view is wrapped in a touch layer that reports
 * every touch to the map controller (while the top view is clickable) and holds touches back from
 * the map while the map is disabled or not interactive.
 */
public class MapFragment extends SupportMapFragment {

    private MapEventListener mapEventListener;
    private boolean enabled = true;
    private boolean interactive = true;
    private boolean topViewClickable = true;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * Wraps the map view so every touch passes through here before it reaches the map.
     */
    private class TouchableWrapper extends FrameLayout {
        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The controller sees every touch, even one the map does not get.
            if (topViewClickable && mapEventListener != null) {
                mapEventListener.onMapTouchEvent(event);
            }
            // Returning true consumes the touch, so the map neither pans nor zooms.
            if (!enabled || !interactive) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map's own view goes inside the wrapper, and callers get the wrapper as the
        // fragment's view.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    public void setMapController(MapEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    /**
     * Whether the rider's gestures reach the map.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether the map takes touches; off while a booking step is resolved.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Same as setInteractive. setEnabled is a separate flag, and both must be true for touches to
     * reach the map.
     */
    public void setMapInteractionEnabled(boolean enabled) {
        setInteractive(enabled);
    }

    /**
     * Whether touches on the map are reported to the map controller.
     */
    public void setTopViewClickable(boolean clickable) {
        this.topViewClickable = clickable;
    }
}
