/*
 * Covers start-up. The first launch installs busybox and Apache under the files directory behind
 * one progress dialog, and a second launch skips that. The start asks in one request for only the
 * storage and location permissions still missing, and the bottom bar opens Settings showing the
 * saved port. Every test goes through AppLauncher.launch, so shown dialogs, files and granted
 * permissions carry over between launches within a test.
 */
package com.ralvatro.shareit;

import static com.ralvatro.shareit.AppLauncher.idle;
import static com.ralvatro.shareit.AppLauncher.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.views.home.HomeFragment;
import com.ralvatro.shareit.views.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Counts every progress dialog shown in the test so far; the install's is the only one
     * expected at start-up.
     */
    private long installDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    @Test
    public void firstLaunchInstallsThenSecondSkipsIt() throws Exception {
        MainActivity main = launch();
        assertEquals(1, installDialogs());
        File files = main.getFilesDir();
        // Checks that the installed binaries are executable, not only present, since the server is
        // run from them.
        assertTrue(new File(files, "busybox").canExecute());
        assertTrue(new File(files, "usr/bin/httpd").canExecute());
        assertTrue(new File(files, "usr/etc/apache2/httpd.conf_sample").isFile());
        // The home fragment is in front with its share button inflated, which shows the intro
        // handed over to a working main screen.
        assertNotNull(((HomeFragment) main.getForegroundFragment()).buttonShare);

        launch();
        // Still one: the second launch found the install in place and showed no new dialog.
        assertEquals(1, installDialogs());
    }

    @Test
    public void theStartAsksForStorageAndLocationInOneRequest() throws Exception {
        MainActivity main = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // After storage is granted, the next launch's request lists only coarse location, so
        // already-held permissions are left out.
        shadowOf(Phone.context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bottomNavigationOpensSettingsWithSavedPort() throws Exception {
        // The port is saved before launch so the app loads it from preferences at start-up.
        int port = Phone.usePort();
        MainActivity main = launch();
        main.findViewById(R.id.navigation_settings).performClick();
        idle(Duration.ofMillis(100));
        SettingsFragment settings = (SettingsFragment) main.getForegroundFragment();
        assertEquals(String.valueOf(port), settings.editTextPort.getText().toString());
    }
}
