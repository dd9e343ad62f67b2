package app.tellero.Maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The way to a job: its destination, set by the caller before starting this screen, shown and
 * handed to a maps app like MapViewActivity does.
 */
public class NavigationActivity extends MapViewActivity {

    /**
     * Static and read on every getLocation call, so the caller must set it before this screen
     * starts.
     */
    public static LatLng destination;

    @Override
    LatLng getLocation() {
        return destination;
    }
}
