/*
 * Checks the no-network path: with Wi-Fi off, a tap on Share raises an alert whose positive button
 * enables the hotspot. The app then reads back the soft-AP name and passphrase and reopens the
 * share choice. Both tests use the same helpers, which seed a known soft-AP configuration, grant
 * the given permissions, launch and press the alert's button. They differ only in which location
 * permissions were granted beforehand.
 */
package com.ralvatro.shareit;

import static com.ralvatro.shareit.AppLauncher.idle;
import static com.ralvatro.shareit.AppLauncher.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;

import com.ralvatro.shareit.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {

    /** With Wi-Fi off, a tap on Share brings the no-network alert, whose button turns the hotspot on. */
    private MainActivity launchAndTurnHotspotOn(String... granted) throws Exception {
        // Wi-Fi off is what makes the share tap raise the no-network alert rather than the share
        // choice.
        WifiManager wifi = Phone.context().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // A known SSID and passphrase give the assertions something to compare the app's hotSpot
        // fields against.
        wifi.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("ShareNet")
                .setPassphrase("secret-pass", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        // Permissions are granted before launch, because the start-up permission request is made
        // during launch.
        shadowOf(Phone.context()).grantPermissions(granted);
        MainActivity main = launch();
        turnHotspotOn(main);
        return main;
    }

    private void turnHotspotOn(MainActivity main) throws Exception {
        Phone.tap(Phone.home(main).buttonShare);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_network), shadowOf(alert).getMessage().toString());
        // Lets more than a second pass since the share tap, so that the share tap made once the
        // hotspot is up gets past share()'s one-second guard.
        idle(Duration.ofMillis(1100));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the hotspot start and its handler run before the assertions.
        idle(Duration.ofMillis(100));
    }

    @Test
    public void withoutNetworkTheAlertStartsTheHotspotThenOffersSharing() throws Exception {
        MainActivity main = launchAndTurnHotspotOn(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Two progress dialogs are expected: index 0 from the first-launch install and index 1
        // from the hotspot, which must already be dismissed.
        List<Dialog> progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .collect(Collectors.toList());
        assertEquals("the install's and the hotspot's", 2, progress.size());
        assertFalse(progress.get(1).isShowing());
        // The SSID and key come from the seeded soft-AP configuration, which shows the app read it
        // after enabling the hotspot.
        assertEquals("ShareNet", main.hotSpot.ussid);
        assertEquals("secret-pass", main.hotSpot.key);
        // Play services, absent here as on a phone without them, adds its own error dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && ((AlertDialog) d).getListView() != null
                && main.getString(R.string.apps).equals(((AlertDialog) d).getListView().getAdapter().getItem(0))));
    }

    @Test
    public void withCoarseLocationOnlyTheHotspotAsksForFineLocationFirst() throws Exception {
        // Storage and coarse location are granted but fine location is not, so enabling the
        // hotspot should ask for fine location alone.
        MainActivity main = launchAndTurnHotspotOn(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // An empty SSID shows the configuration was not read while fine location was missing.
        assertEquals("", main.hotSpot.ussid);

        // Once fine location is granted, repeating the alert flow in the same activity now reads
        // the configuration.
        shadowOf(Phone.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        turnHotspotOn(main);
        assertEquals("ShareNet", main.hotSpot.ussid);
    }
}
