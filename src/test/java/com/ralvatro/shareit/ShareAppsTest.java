/*
 * Tests apps sharing end to end. Fake apps are installed, the share choice starts the HTTP server,
 * and the page, icons and APK downloads are fetched over HTTP on the saved port. A second tap on
 * Share stops the server and restores the home screen. @After also stops the server when a test
 * fails part of the way through.
 */
package com.ralvatro.shareit;

import static com.ralvatro.shareit.AppLauncher.launch;
import static com.ralvatro.shareit.Phone.get;
import static com.ralvatro.shareit.Phone.home;
import static com.ralvatro.shareit.Phone.tap;
import static com.ralvatro.shareit.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.views.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAppsTest {

    private MainActivity main;

    @After
    public void stopServer() {
        if (main.httpServer != null) {
            main.httpServer.stop();
        }
    }

    @Test
    public void shareAppsFromTheButtonThenStop() throws Exception {
        Phone.connectWifi();
        int port = Phone.usePort();
        // The sizes are chosen to show formatting: 3000 bytes is 3000 / 1024 = 2.93, shown as 2.9
        // kB, while 5 bytes stays 5 B.
        Phone.installApp("Notes", new byte[3000]);
        Phone.installApp("Radio", new byte[5]);
        main = launch();
        HomeFragment home = home(main);

        tap(home.buttonShare);
        // Item 0 of the share choice is apps, which starts the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Phone.waitForTitle(home, R.string.tap_to_stop);
        assertTrue(home.textViewLink.getText().toString().matches("http://[0-9.]+:" + port));
        assertEquals(View.VISIBLE, home.linearLayoutLink.getVisibility());
        assertEquals(R.drawable.sharing, shadowOf(home.buttonShare.getBackground()).getCreatedFromResId());

        String page = text(get(port, ""));
        assertTrue(page, page.contains("Notes.apk\">2.9 kB</a>"));
        assertTrue(page, page.contains("Radio.apk\">5 B</a>"));

        // Tapping share while sharing stops the server; the title then returns to tap-to-share.
        tap(home.buttonShare);
        Phone.waitForTitle(home, R.string.tap_to_share);
        // Checks the socket is really released, not only that the screen changed.
        assertFalse(Phone.portOpen(port));
        assertEquals(View.GONE, home.linearLayoutLink.getVisibility());
    }

    @Test
    public void serverRoutesIconsApksAndUnknownNames() throws Exception {
        int port = Phone.usePort();
        byte[] apk = {1, 2, 3, 4};
        Phone.installApp("Notes", apk);
        main = launch();
        // Starts the server directly, skipping the share dialog, since this test only exercises
        // routing.
        main.startHttpServer();

        byte[] icon = get(port, "Notes.img").getInputStream().readAllBytes();
        // An icon request by label with .img returns the PNG the app saved under files/icons for
        // that label.
        assertArrayEquals(Files.readAllBytes(new File(main.getFilesDir(), "icons/Notes.png").toPath()), icon);
        // Bytes 1 to 3 of any PNG file read "PNG", which checks that the icon is a real PNG.
        assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));
        HttpURLConnection download = get(port, "Notes.apk");
        assertEquals("application/vnd.android.package-archive", download.getContentType());
        assertArrayEquals(apk, download.getInputStream().readAllBytes());
        // A name matching no installed app gets a 500 status rather than a file.
        assertEquals(500, get(port, "NOSUCH.apk").getResponseCode());
        assertTrue(text(get(port, "")).contains("Notes"));
    }
}
