// Stand-in for Google Play services' map fragment. The real fragment draws its map inside Play
// services, a host program this machine does not have, so its getMapAsync never answers. This one
// shows a plain grey view and hands over a GoogleMap whose delegate is StandInMap: it keeps the
// camera, the shapes and the listeners, and turns a drag on the view into a camera move and a tap
// into a marker click (on a marker) or a map click. It draws nothing.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final StandInMap map = new StandInMap();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = new View(inflater.getContext()) {
            private float lastX, lastY;
            private boolean dragged;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only one-finger drags and taps are handled: no pinch or double-tap zoom, fling
                // or long click, unlike the real map.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragged) {
                            dragged = true;
                            map.fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                        }
                        map.scrollBy(lastX - event.getX(), lastY - event.getY());
                        map.fire("setOnCameraMoveListener");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragged) {
                            map.fire("setOnCameraIdleListener");
                        } else if (!map.clickMarkerAt(event.getX(), event.getY())) {
                            map.fire("setOnMapClickListener", map.fromScreen(event.getX(), event.getY()));
                        }
                        break;
                    default:
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        };
        view.setBackgroundColor(Color.LTGRAY);
        map.view = view;
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(map.delegate())));
    }
}
