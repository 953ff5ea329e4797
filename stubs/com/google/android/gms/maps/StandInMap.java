// Stand-in for the map renderer of Google Play services (see SupportMapFragment here): answers the
// delegates behind GoogleMap, CameraUpdateFactory, BitmapDescriptorFactory and the shapes of
// play-services-maps 20.1.0 (whose obfuscated member names the tables below follow). The camera is
// kept in Web Mercator over the fragment's view; camera moves call the map's camera listeners on the
// next turn of the main looper, as the real map does after a frame. A tap on a marker is a marker
// click; unless the listener takes it, the camera centres on the marker, as the real map's default
// does (the info window is not opened).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzao;
import com.google.android.gms.internal.maps.zzar;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzn;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

class StandInMap {

    /** Obfuscated getter/setter names of each shape delegate: "method:property", "method:=property". */
    private static final String MARKER = "zzj:position zzw:=position zzi:tag zzz:=tag zzk:id zzm:title zzA:=title zzl:snippet zzy:=snippet "
            + "zzd:alpha zzp:=alpha zzt:=icon zzI:visible zzB:=visible zzH:infoWindow zzo:remove zzE:equals zzg:hash";
    private static final String POLYGON = "zzm:points zzt:=points zzf:fillColor zzq:=fillColor zzg:strokeColor zzu:=strokeColor "
            + "zzE:visible zzz:=visible zzj:tag zzy:=tag zzk:id zzl:holes zzs:=holes zzo:remove zzB:equals zzi:hash";
    private static final String POLYLINE = "zzn:points zzw:=points zzf:color zzr:=color zzG:visible zzA:=visible zzi:tag zzz:=tag "
            + "zzl:id zzd:width zzB:=width zzp:remove zzD:equals zzh:hash";
    private static final String CIRCLE = "zzk:center zzo:=center zzd:radius zzr:=radius zzg:fillColor zzq:=fillColor zzA:visible zzw:=visible "
            + "zzj:tag zzv:=tag zzl:id zzn:remove zzy:equals zzi:hash";
    private static final double TILE = 256;
    private static int shapes;

    static {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(cameraUpdate(m.getName(), a))));
        BitmapDescriptorFactory.zza(proxy(zzk.class, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
    }

    View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final int[] padding = new int[4];
    private final Map<String, Object> listeners = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private final List<zzaj> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    IGoogleMapDelegate delegate() {
        return proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            String name = m.getName();
            switch (name) {
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    // Every move, animated or not, swaps the camera at once, while the real map
                    // animates it over frames. The callback of an animated move is called with no
                    // arguments on the next looper turn, after the move listeners.
                    moveCamera((IObjectWrapper) a[0], a[a.length - 1] instanceof IObjectWrapper ? null : a[a.length - 1]);
                    return null;
                case "getProjection":
                    return projection();
                case "getUiSettings":
                    // Every UiSettings call is ignored, so its getters give false even after a
                    // setter, unlike the real map, which keeps the settings.
                    return proxy(IUiSettingsDelegate.class, (q, n, b) -> defaultOf(n.getReturnType()));
                case "addMarker":
                    zzaj marker = shape(zzaj.class, MARKER, a[0]);
                    markers.add(marker);
                    return marker;
                case "addPolygon":
                    return shape(zzao.class, POLYGON, a[0]);
                case "addPolyline":
                    return shape(zzar.class, POLYLINE, a[0]);
                case "addCircle":
                    return shape(zzn.class, CIRCLE, a[0]);
                case "setPadding":
                    for (int i = 0; i < 4; i++) {
                        padding[i] = (Integer) a[i];
                    }
                    return null;
                case "setOnMapLoadedCallback":
                    // This runs on the next main-looper turn without any tiles being drawn,
                    // whereas the real map waits until rendering is done.
                    handler.post(() -> fire(a[0]));
                    return null;
                // These zoom limits are fixed, and the zoom updates below are not clamped to them.
                // On the real map the maximum depends on place and map type, and zoom stays within
                // the limits.
                case "getMaxZoomLevel":
                    return 21f;
                case "getMinZoomLevel":
                    return 2f;
                default:
                    if (name.startsWith("set") && a != null && a.length == 1) {
                        (name.startsWith("setOn") || name.endsWith("Adapter") ? listeners : settings).put(name, a[0]);
                        return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                    if (name.startsWith("is")) {
                        return Boolean.TRUE.equals(settings.get("set" + name.substring(2)));
                    }
                    // Getters without an "is" prefix, such as getMapType, give zero or null here
                    // even after their setter has run, unlike the real map.
                    return defaultOf(m.getReturnType());
            }
        });
    }

    /** Calls the listener the map was given under that setter, if any, with the given arguments; its answer or null. */
    Object fire(String setter, Object... args) {
        Object listener = listeners.get(setter);
        return listener != null ? fire(listener, args) : null;
    }

    /** Clicks the visible marker whose point lies within 30 px of the tap, if any; says whether one was hit. */
    boolean clickMarkerAt(float x, float y) {
        // Only markers are hit-tested, by a fixed radius around their point. Taps never reach the
        // polygon, polyline or circle click listeners that the real map supports.
        for (zzaj delegate : markers) {
            Marker marker = new Marker(delegate);
            Point at = toScreen(marker.getPosition());
            if (marker.isVisible() && Math.hypot(at.x - x, at.y - y) <= 30) {
                if (!Boolean.TRUE.equals(fire("setOnMarkerClickListener", delegate))) {
                    moveCamera(ObjectWrapper.wrap(cameraUpdate("newLatLng", new Object[]{marker.getPosition()})), null);
                }
                return true;
            }
        }
        return false;
    }

    void scrollBy(float dx, float dy) {
        camera = cameraUpdate("scrollBy", new Object[]{dx, dy}).apply(camera);
    }

    LatLng fromScreen(float x, float y) {
        double scale = TILE * Math.pow(2, camera.zoom);
        double[] center = world(camera.target, scale);
        return latLng(center[0] + x - centerX(), center[1] + y - centerY(), scale);
    }

    private void moveCamera(IObjectWrapper update, Object callback) {
        @SuppressWarnings("unchecked")
        UnaryOperator<CameraPosition> change = (UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update);
        camera = change.apply(camera);
        handler.post(() -> {
            fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            fire("setOnCameraMoveListener");
            if (callback != null) {
                fire(callback);
            }
            fire("setOnCameraIdleListener");
        });
    }

    private IProjectionDelegate projection() {
        return proxy(IProjectionDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "toScreenLocation":
                    return ObjectWrapper.wrap(toScreen((LatLng) a[0]));
                case "fromScreenLocation":
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return fromScreen(point.x, point.y);
                default:
                    LatLng nearLeft = fromScreen(0, height());
                    LatLng farRight = fromScreen(width(), 0);
                    return new VisibleRegion(nearLeft, fromScreen(width(), height()), fromScreen(0, 0), farRight, new LatLngBounds(nearLeft, farRight));
            }
        });
    }

    /**
     * Points are projected from the target and zoom only, so tilt and bearing are ignored, unlike
     * the real projection.
     */
    private Point toScreen(LatLng latLng) {
        double scale = TILE * Math.pow(2, camera.zoom);
        double[] center = world(camera.target, scale);
        double[] at = world(latLng, scale);
        return new Point((int) Math.round(at[0] - center[0] + centerX()), (int) Math.round(at[1] - center[1] + centerY()));
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 320;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 480;
    }

    private float centerX() {
        return padding[0] + (width() - padding[0] - padding[2]) / 2f;
    }

    private float centerY() {
        return padding[1] + (height() - padding[1] - padding[3]) / 2f;
    }

    /** What each CameraUpdateFactory call does to the camera; the map applies it on a move. */
    private static UnaryOperator<CameraPosition> cameraUpdate(String name, Object[] a) {
        switch (name) {
            case "newCameraPosition":
                return c -> (CameraPosition) a[0];
            case "newLatLng":
                return c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing);
            case "newLatLngZoom":
                return c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                LatLngBounds bounds = (LatLngBounds) a[0];
                // The zoom is fitted to the longitude span alone, against a fixed 320-pixel width.
                // Latitude span, the view's size and any size or padding argument are ignored,
                // while the real update fits the whole box inside the padded view.
                double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
                float zoom = (float) Math.min(21, Math.log(320 * 360 / (TILE * lngSpan)) / Math.log(2));
                return c -> new CameraPosition(bounds.getCenter(), zoom, c.tilt, c.bearing);
            case "scrollBy":
                return c -> {
                    double scale = TILE * Math.pow(2, c.zoom);
                    double[] center = world(c.target, scale);
                    return new CameraPosition(latLng(center[0] + (Float) a[0], center[1] + (Float) a[1], scale), c.zoom, c.tilt, c.bearing);
                };
            case "zoomIn":
                return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
            case "zoomOut":
                return c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
            case "zoomTo":
                return c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing);
            default:
                return c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing);
        }
    }

    private static double[] world(LatLng latLng, double scale) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * scale, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }

    private static LatLng latLng(double x, double y, double scale) {
        double n = Math.PI - 2 * Math.PI * y / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / scale * 360 - 180);
    }

    /** A marker, polygon, polyline or circle that keeps what it was given, starting from its options. */
    private static <T> T shape(Class<T> type, String table, Object options) {
        Map<String, String> methods = new HashMap<>();
        for (String entry : table.split(" ")) {
            String[] parts = entry.split(":");
            methods.put(parts[0], parts[1]);
        }
        Map<String, Object> values = new HashMap<>();
        values.put("id", "s" + shapes++);
        for (Method getter : options.getClass().getMethods()) {
            String name = getter.getName().replaceFirst("^(get|is)", "");
            if (getter.getParameterCount() == 0 && !name.equals(getter.getName()) && !name.isEmpty()) {
                try {
                    values.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), getter.invoke(options));
                } catch (ReflectiveOperationException ignored) {
                    // an options getter that can't be read leaves its property unset
                }
            }
        }
        return proxy(type, (p, m, a) -> {
            String property = methods.getOrDefault(m.getName(), "");
            switch (property) {
                case "remove":
                    // Removing a shape only hides it, and a removed marker stays in the list that
                    // taps are checked against. The real map drops it.
                    values.put("visible", false);
                    return null;
                case "equals":
                    return p == a[0];
                case "hash":
                    return System.identityHashCode(p);
                default:
                    if (property.startsWith("=")) {
                        values.put(property.substring(1), a[0]);
                        return null;
                    }
                    Object value = values.get(property);
                    if (value == null && m.getReturnType() == IObjectWrapper.class) {
                        return ObjectWrapper.wrap(null);
                    }
                    return value != null ? value : defaultOf(m.getReturnType());
            }
        });
    }

    /** Calls the one-method callback interface (its method is named zzb) the listener's class implements; returns its answer. */
    private static Object fire(Object listener, Object... args) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> type : c.getInterfaces()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getParameterCount() == args.length && method.getName().equals("zzb")) {
                        try {
                            return method.invoke(listener, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e.getCause());
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return p == a[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return type.getSimpleName() + " stand-in";
                }
            }
            return answers.invoke(p, m, a);
        });
    }
}
