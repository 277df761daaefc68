// Stands in for the Google Maps engine behind SupportMapFragment (Robolectric has none): hands the app a HostMap.
package host;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        HostMap.deliver(callback);
    }

    @Resetter
    public static void reset() {
        HostMap.last = null;
    }
}
