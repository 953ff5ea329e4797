// Stand-in for Google Play services' street view fragment. The real fragment shows its panorama
// from Play services, a host program this machine does not have (see SupportMapFragment here). This
// one shows a plain grey view and hands over a StreetViewPanorama whose delegate keeps the position
// and camera it is given and, once a position is set, reports it to the change listener on the next
// turn of the main looper, as the real panorama does once it has loaded. It draws nothing.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbn;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.lang.reflect.Proxy;

public class SupportStreetViewPanoramaFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private zzbn changeListener;

    private final StreetViewPanorama panorama = new StreetViewPanorama((IStreetViewPanoramaDelegate) Proxy.newProxyInstance(
            IStreetViewPanoramaDelegate.class.getClassLoader(), new Class<?>[]{IStreetViewPanoramaDelegate.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "setPosition":
                        position = (LatLng) a[0];
                        handler.post(() -> {
                            try {
                                if (changeListener != null) {
                                    changeListener.zzb(location());
                                }
                            } catch (RemoteException e) {
                                throw new RuntimeRemoteException(e);
                            }
                        });
                        return null;
                    case "setOnStreetViewPanoramaChangeListener":
                        changeListener = (zzbn) a[0];
                        return null;
                    case "animateTo":
                        // Takes the camera at once and ignores the duration, where the real
                        // panorama animates.
                        camera = (StreetViewPanoramaCamera) a[0];
                        return null;
                    case "getPanoramaCamera":
                        return camera;
                    case "getStreetViewPanoramaLocation":
                        return location();
                    default:
                        // The real panorama delegate answers these, such as gesture settings; here
                        // they throw.
                        throw new UnsupportedOperationException(m.getName() + " is not kept by the street view stand-in");
                }
            }));

    private StreetViewPanoramaLocation location() {
        return position == null ? null
                : new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position, position.latitude + "," + position.longitude);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        handler.post(() -> callback.onStreetViewPanoramaReady(panorama));
    }
}
