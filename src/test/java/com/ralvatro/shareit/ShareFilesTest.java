/*
 * Tests files sharing with Apache. Chosen entries from external storage are copied to the web
 * root, and the app asks Android for ServiceApache, which the test creates and starts by hand. The
 * files are then fetched over HTTP before Share stops the server, and the access logs are read and
 * cleared. A second test calls uploadContent directly to show that a single zip is unpacked into
 * the web root rather than copied. @After stops Apache whenever a test got as far as launching.
 */
package com.ralvatro.shareit;

import static com.ralvatro.shareit.AppLauncher.launch;
import static com.ralvatro.shareit.Phone.get;
import static com.ralvatro.shareit.Phone.home;
import static com.ralvatro.shareit.Phone.tap;
import static com.ralvatro.shareit.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.bussiness.ServiceApache;
import com.ralvatro.shareit.views.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareFilesTest {

    private MainActivity main;

    @After
    public void stopServer() {
        // main stays null if launch failed, so there is nothing to stop.
        if (main != null) {
            main.apache.stop();
        }
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created so nested paths such as photos/c.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Android's part: runs the main looper's tasks one at a time until the app asks for a service,
     * then creates and starts that service. Idling instead would spin the share button's animation
     * until the server is up.
     */
    private ServiceApache startRequestedService() {
        Intent intent;
        // Robolectric only records a startService request, so the loop runs queued tasks one at a
        // time until the request appears.
        while ((intent = shadowOf(main.getApplication()).getNextStartedService()) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // get() only builds the service, so onCreate and onStartCommand are called here in the
        // order Android would use.
        ServiceApache service = Robolectric.buildService(ServiceApache.class, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Test
    public void shareChosenFilesThenStopAndReadLogs() throws Exception {
        Phone.connectWifi();
        int port = Phone.usePort();
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "a.txt"), "first file");
        write(new File(storage, "b.txt"), "second file");
        // Sorted, the picker lists a.txt, b.txt and photos at indexes 0, 1 and 2.
        write(new File(storage, "photos/c.txt"), "inside");
        main = launch();
        HomeFragment home = home(main);

        tap(home.buttonShare);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks a.txt and the photos folder and leaves b.txt out, so the listing must show exactly
        // that choice.
        shadowOf(choose).clickOnItem(0);
        shadowOf(choose).clickOnItem(2);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceApache service = startRequestedService();
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The started service posts notification id 1 while Apache runs.
        assertNotNull(shadowOf(notifications).getNotification(1));
        Phone.waitForTitle(home, R.string.tap_to_stop);
        assertTrue(home.textViewLink.getText().toString().endsWith(":" + port));

        String list = text(get(port, ""));
        assertTrue(list, list.contains("a.txt") && list.contains("photos/") && !list.contains("b.txt"));
        assertEquals("first file", text(get(port, "a.txt")));
        // The photos folder was copied with its contents, so its listing includes c.txt.
        assertTrue(text(get(port, "photos/")).contains("c.txt"));

        tap(home.buttonShare);
        Phone.waitForTitle(home, R.string.tap_to_share);
        assertFalse(Phone.portOpen(port));
        // Stopping removes the notification and asks Android to stop the service; onDestroy is
        // then called by hand, since Robolectric does not run it.
        assertNull(shadowOf(notifications).getNotification(1));
        assertNotNull(shadowOf(main.getApplication()).getNextStoppedService());
        service.onDestroy();

        String[] logs = main.apache.getLogs();
        // The request for a.txt made above must be in the first log.
        assertTrue(logs[0], logs[0].contains("GET /a.txt"));
        main.apache.deleteLogs();
        logs = main.apache.getLogs();
        // After deleteLogs, both logs read back empty.
        assertEquals("", logs[0] + logs[1]);
    }

    @Test
    public void aSingleZipIsUnpackedIntoTheWebRoot() throws Exception {
        main = launch();
        File zip = new File(Environment.getExternalStorageDirectory(), "site.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes before the file inside it, as zip tools write them.
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/page.html"));
            out.write("<p>page</p>".getBytes("UTF-8"));
        }
        String root = main.config.getWebServerRoot();
        main.apache.uploadContent(new String[]{zip.getPath()}, root);
        assertEquals("<p>page</p>", new String(Files.readAllBytes(new File(root, "docs/page.html").toPath()), "UTF-8"));
        // The archive itself is not left in the web root, only its unpacked contents.
        assertFalse(new File(root, "site.zip").exists());
    }
}
