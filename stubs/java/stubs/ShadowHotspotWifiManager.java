package stubs;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the phone's Wi-Fi hotspot, a device that Robolectric does not have. Registered for
 * every run in robolectric.properties. startLocalOnlyHotspot reports onStarted through the
 * callback's handler with a reservation built from the soft-AP configuration set on the phone
 * (setSoftApConfiguration), and isWifiApEnabled is true from then on.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

    @RealObject
    WifiManager realWifiManager;
    private boolean apEnabled;

    @Implementation
    protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        WifiManager.LocalOnlyHotspotReservation reservation =
                realWifiManager.new LocalOnlyHotspotReservation((SoftApConfiguration) getSoftApConfiguration());
        apEnabled = true;
        handler.post(() -> callback.onStarted(reservation));
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }
}
