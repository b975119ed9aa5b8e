/*
 * Shared test helpers set up the phone and act as the user. They reach the Robolectric
 * application, fake a Wi-Fi connection, pick and save ports, and register fake installed apps in
 * the shadow package manager. They also wait for home screen states, tap views and make HTTP
 * requests to the app's server on 127.0.0.1. Taps idle the main looper afterwards, so click
 * handlers and posted work have run before the caller asserts.
 */
package com.ralvatro.shareit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.views.home.HomeFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** What the tests set up on the phone, and what a user does on it. */
class Phone {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void connectWifi() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        // Marks Wi-Fi as connected, so the app sees a network and offers the share choice instead
        // of the no-network alert.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket closes on return, so the port is left
        // free for the app to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Saves a free port of this machine as the app's port, as Settings does. */
    static int usePort() throws IOException {
        int port = freePort();
        // The preferences name and key are what the app loads its port from. commit writes
        // synchronously, so the value is stored before a following launch reads it.
        context().getSharedPreferences("AShareIt", 0).edit().putInt(Constants.webServerPortConfig, port).commit();
        return port;
    }

    /** Installs a non-system app with a launcher activity, a label and an APK file. */
    static File installApp(String label, byte[] apk) throws IOException {
        // The package name is derived from the label; for example, Notes gives org.example.notes,
        // and its APK is written to the cache as org.example.notes.apk.
        String name = "org.example." + label.toLowerCase();
        File file = new File(context().getCacheDir(), name + ".apk");
        Files.write(file.toPath(), apk);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Both source paths point at the written file, so the size shown and the bytes downloaded
        // are these. For example, 3000 bytes show as 2.9 kB.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
        ActivityInfo activity = new ActivityInfo();
        activity.name = name + ".Main";
        activity.packageName = name;
        // The label set here is the one the share page uses in file names, such as Notes.apk.
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
        // A MAIN plus LAUNCHER filter on the activity registers the package as a launchable app.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName(name, activity.name), launcher);
        return file;
    }

    static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getForegroundFragment();
    }

    /** Waits until Home's title is this text, as the server monitor sets it. */
    static void waitForTitle(HomeFragment home, int text) throws InterruptedException {
        String title = home.getString(text);
        // waitFor polls up to 300 times, 100 ms apart, so a title that never appears fails after
        // about 30 seconds.
        AppLauncher.waitFor(() -> title.equals(home.textViewHomeTitle.getText().toString()));
    }

    /** A tap more than a second after the last one, as share()'s guard wants. */
    static void tap(View view) throws InterruptedException {
        // Idles more than a second first, so consecutive taps are never closer than share()'s
        // one-second guard allows.
        AppLauncher.idle(Duration.ofMillis(1100));
        view.performClick();
        AppLauncher.idle(Duration.ofMillis(100));
    }

    /** Taps the button that shows this text. */
    static void tap(View screen, int text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, screen.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view found; if none shows the text, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        AppLauncher.idle(Duration.ofMillis(100));
    }

    static boolean portOpen(int port) {
        // A successful connect means something is listening; any IOException, such as a refused
        // connection, counts as closed.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static HttpURLConnection get(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        // A ten-second read timeout makes a server that accepts but never answers fail the test
        // rather than hang it.
        connection.setReadTimeout(10000);
        return connection;
    }

    static String text(HttpURLConnection connection) throws IOException {
        // For an error status such as 500, getInputStream throws IOException, so callers only use
        // this for expected successes.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}
