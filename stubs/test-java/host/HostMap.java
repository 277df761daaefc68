// Stands in for the Google Maps engine on the device (Robolectric has none): keeps the camera and markers the app sets, fires its listeners, answers the visible region.
package host;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates the map engine with proxies over its delegate interfaces: camera, markers and listeners
 * live here, unhandled calls return null, false or zero, and listeners run synchronously on the
 * test's thread.
 */
public class HostMap {
    /** The screen the map fills, in dp (a phone in portrait). */
    static final double WIDTH_DP = 360, HEIGHT_DP = 640;

    /** The map handed out last by SupportMapFragment.getMapAsync. */
    public static HostMap last;

    public final GoogleMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final List<Map<String, Object>> markers = new ArrayList<>();
    private final Map<String, Object[]> listeners = new HashMap<>();

    HostMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (m, a) -> {
            if (m.getName().equals("newLatLngZoom")) return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], 0f, 0f));
            if (m.getName().equals("newLatLng")) return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], camera.zoom, 0f, 0f));
            if (m.getName().equals("newCameraPosition")) return ObjectWrapper.wrap(a[0]);
            throw new UnsupportedOperationException(m.getName());
        }));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
        last = this;
    }

    interface Answer {
        Object answer(Method m, Object[] a) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer h) {
        return (T) Proxy.newProxyInstance(HostMap.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + "@" + System.identityHashCode(p);
                }
            }
            Object r = h.answer(m, a);
            if (r == null && m.getReturnType() == boolean.class) return false;
            if (r == null && m.getReturnType() == float.class) return 0f;
            if (r == null && m.getReturnType() == int.class) return 0;
            return r;
        });
    }

    private Object onMap(Method m, Object[] a) {
        String name = m.getName();
        if (name.equals("getCameraPosition")) return camera;
        // Unlike the real map, moves and animations finish at once and fire the camera idle
        // listener synchronously; an animation's cancelable callback is ignored, so its onFinish
        // never runs.
        if (name.equals("moveCamera") || name.startsWith("animateCamera")) {
            camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
            fire("setOnCameraIdleListener");
            return null;
        }
        if (name.equals("addMarker")) return addMarker((MarkerOptions) a[0]);
        if (name.equals("clear")) { markers.clear(); return null; }
        if (name.equals("getUiSettings")) return proxy(IUiSettingsDelegate.class, (um, ua) -> null);
        if (name.equals("getProjection")) return proxy(IProjectionDelegate.class, (pm, pa) ->
                pm.getName().equals("getVisibleRegion") ? visibleRegion() : null);
        if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
            listeners.put(name, new Object[]{m.getParameterTypes()[0], a[0]});
        }
        return null;
    }

    private zzt addMarker(MarkerOptions o) {
        final Map<String, Object> s = new HashMap<>();
        s.put("position", o.getPosition());
        s.put("title", o.getTitle());
        s.put("snippet", o.getSnippet());
        s.put("visible", o.isVisible());
        s.put("id", "m" + markers.size());
        zzt marker = proxy(zzt.class, (m, a) -> {
            String name = m.getName();
            if (name.equals("remove")) { markers.remove(s); return null; }
            if (name.equals("zzj")) return a == null ? (Object) System.identityHashCode(s) : (Object) (s.get("self") == a[0]);
            if (name.equals("zzg")) { s.put("icon", a[0]); return null; }
            if (name.equals("zze")) { s.put("tag", a[0]); return null; }
            if (name.equals("zzk")) return s.get("tag");
            if (name.startsWith("set")) { s.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), a[0]); return null; }
            if (name.startsWith("get")) return s.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
            if (name.startsWith("is")) return s.get(Character.toLowerCase(name.charAt(2)) + name.substring(3));
            return null;
        });
        s.put("self", marker);
        markers.add(s);
        return marker;
    }

    private VisibleRegion visibleRegion() {
        // The region is a flat estimate from zoom and the fixed dp screen, not the real
        // projection: at zoom 2, lngSpan is 360 / (256 × 4) × 360 ≈ 126.6 degrees and latSpan at
        // the equator ≈ 225 degrees, which LatLng clamps to ±90 at the corners.
        double lngSpan = WIDTH_DP / (256 * Math.pow(2, camera.zoom)) * 360;
        double latSpan = lngSpan * HEIGHT_DP / WIDTH_DP * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng sw = new LatLng(camera.target.latitude - latSpan / 2, camera.target.longitude - lngSpan / 2);
        LatLng ne = new LatLng(camera.target.latitude + latSpan / 2, camera.target.longitude + lngSpan / 2);
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
                new LatLngBounds(sw, ne));
    }

    private Object fire(String setter, Object... args) {
        Object[] l = listeners.get(setter);
        if (l == null || l[1] == null) return null;
        for (Method m : ((Class<?>) l[0]).getMethods()) {
            if (!m.getName().equals("asBinder") && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(l[1], args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    /** The user moves the camera there (pan and zoom); the app's camera idle listener follows. */
    public void moveCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom, 0f, 0f);
        fire("setOnCameraIdleListener");
    }

    /** The markers on the map now, as the app sees them. */
    public List<Marker> markers() {
        List<Marker> out = new ArrayList<>();
        for (Map<String, Object> s : markers) out.add(new Marker((zzt) s.get("self")));
        return out;
    }

    /** The user taps the marker with this title. */
    public void clickMarker(String title) {
        for (Map<String, Object> s : new ArrayList<>(markers)) {
            if (title.equals(s.get("title"))) {
                // The listener's boolean result is ignored, whereas the real map, on false,
                // centers on the marker and opens its info window.
                fire("setOnMarkerClickListener", s.get("self"));
                return;
            }
        }
        throw new IllegalStateException("no marker " + title);
    }

    /** Hands a new map to the app's callback on the main looper, as the maps engine does once it is loaded. */
    static void deliver(final com.google.android.gms.maps.OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new HostMap().map));
    }
}
