/*
 * Tests the Settings screen. A saved port is written into Apache's httpd.conf and reused by the
 * HTTP server after a relaunch, while a non-numeric port leaves the saved one unchanged. The
 * privacy policy dialog shows and closes, and Share link sends the home link through a chooser, or
 * shows a toast when no app accepts it. Each test keeps its last launched activity in main so the
 * @After step can stop a server it started.
 */
package com.ralvatro.shareit;

import static com.ralvatro.shareit.AppLauncher.idle;
import static com.ralvatro.shareit.AppLauncher.launch;
import static com.ralvatro.shareit.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.views.home.HomeFragment;
import com.ralvatro.shareit.views.settings.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;

    @After
    public void stopServer() {
        // httpServer is null when the test never started apps sharing, so only a started server is
        // stopped.
        if (main.httpServer != null) {
            main.httpServer.stop();
        }
    }

    /**
     * Opens Settings through the bottom bar and lets the fragment transaction run before reading
     * the foreground fragment.
     */
    private SettingsFragment openSettings() throws Exception {
        main.findViewById(R.id.navigation_settings).performClick();
        idle(Duration.ofMillis(100));
        return (SettingsFragment) main.getForegroundFragment();
    }

    /**
     * Types the port and taps the button labelled save, just as a user would.
     */
    private void save(String port) throws Exception {
        SettingsFragment settings = openSettings();
        settings.editTextPort.setText(port);
        Phone.tap(settings.getView(), R.string.save);
    }

    @Test
    public void savedPortIsUsedByBothServers() throws Exception {
        int port = Phone.freePort();
        main = launch();
        save(String.valueOf(port));
        // The port must appear as its own Listen line; for example, port 40123 needs the text
        // "\nListen 40123\n" in httpd.conf.
        String conf = new String(Files.readAllBytes(new File(main.getFilesDir(), "usr/etc/apache2/httpd.conf").toPath()));
        assertTrue(conf, conf.contains("\nListen " + port + "\n"));

        // The relaunch shows the port was persisted, not just held in memory.
        main = launch();
        assertEquals(String.valueOf(port), openSettings().editTextPort.getText().toString());
        main.startHttpServer();
        // The server started after relaunch is listening on the saved port.
        assertTrue(Phone.portOpen(port));
    }

    @Test
    public void aPortThatIsNotANumberSavesNothing() throws Exception {
        int port = Phone.freePort();
        main = launch();
        save(String.valueOf(port));
        // Saving "abc" must leave both the in-memory config and the stored preference at the
        // earlier port.
        save("abc");
        assertEquals(port, main.config.getWebServerPort());
        // Reads the stored value with -1 as the default, so a removed key fails the test as well
        // as a changed one.
        assertEquals(port, main.getSharedPreferences("AShareIt", 0).getInt("CONFIG_WEB_SERVER_PORT", -1));
    }

    @Test
    public void policyDialogShowsThePolicyAndCloses() throws Exception {
        main = launch();
        Phone.tap(openSettings().getView(), R.string.privacy_policy);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.policy), shadowOf(policy).getMessage().toString());
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(policy.isShowing());
    }

    @Test
    public void linkIsSentWithTheChooserOrAToastWhenNoAppTakesIt() throws Exception {
        // A free port is saved so the server can bind and the home screen can build its link.
        Phone.usePort();
        main = launch();
        main.startHttpServer();
        HomeFragment home = Phone.home(main);
        // Waits for the link text, which appears only once the server is up.
        waitFor(() -> home.textViewLink.getText().length() > 0);
        String link = home.textViewLink.getText().toString();

        // No installed activity takes ACTION_SEND yet, so the app shows its toast instead of a
        // chooser.
        Phone.tap(home.getView(), R.string.share_link);
        assertEquals("No app found on your phone which can perform this action", ShadowToast.getTextOfLatestToast());

        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        // Registers a fake app whose filter accepts text/plain sends, so the chooser now has a
        // target.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, text);
        // Clears earlier starts so the next started activity read is the chooser from this tap.
        shadowOf(main).clearNextStartedActivities();
        Phone.tap(home.getView(), R.string.share_link);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent wrapped inside the chooser must carry exactly the link shown on the home
        // screen.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
