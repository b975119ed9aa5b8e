/*
 * Hosts a bottom-navigation screen with home and settings destinations and acts as the hub that
 * fragments and helper objects call back into. onCreate asks for storage or location permission,
 * builds the Wifi, Dialogs, HotSpot, Config, Apache and Applications helpers, and starts
 * background threads, one of which reports web-server state through handlerCheckWeb. That handler
 * rewrites the home fragment's title, link and share button. The share button handler stops a
 * running server while spinning the button, or opens the share dialog. Hotspot results arrive
 * through handlerHotsPot and through a WIFI_AP_STATE_CHANGED receiver, and both can replay a share
 * click.
 */
package com.ralvatro.shareit.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvatro.shareit.R;
import com.ralvatro.shareit.bussiness.Apache;
import com.ralvatro.shareit.bussiness.Applications;
import com.ralvatro.shareit.bussiness.Config;
import com.ralvatro.shareit.bussiness.HotSpot;
import com.ralvatro.shareit.bussiness.HttpServer;
import com.ralvatro.shareit.bussiness.MyBounceInterpolator;
import com.ralvatro.shareit.bussiness.ThreadBuildAppList;
import com.ralvatro.shareit.bussiness.ThreadCheckWebServer;
import com.ralvatro.shareit.bussiness.Wifi;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.utils.Utils;
import com.ralvatro.shareit.views.AdvAdmob;
import com.ralvatro.shareit.views.Dialogs;
import com.ralvatro.shareit.views.home.HomeFragment;
import com.ralvatro.shareit.views.settings.SettingsFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the combined storage and location permission request in onCreate.
     */
    public static final int EXTERNAL_READ_PERMISSION_GRANT = 112;

    /**
     * Volatile flag that ends the spin. rotateClockwise clears it, and either web-server handler
     * case or onAnimationCancel sets it. Both the end listener and the speed thread read it.
     */
    public volatile Boolean STOP_ANIMATION = false;
    ObjectAnimator objectAnimator;
    /**
     * Duration in milliseconds of one full turn of the share button. The speed thread moves it
     * between 100 and 500 in steps of 50, and onAnimationEnd applies the current value to the next
     * turn.
     */
    volatile int speed = 100;
    String link = "http://192.168.0.0:8080";
    /**
     * elapsedRealtime of the last share() click that was accepted, used for a one-second debounce.
     */
    private long mLastClickTime = 0;
    /**
     * Used both as the request code for the location-only permission request and as the code
     * matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS = 101;
    /**
     * When true, a HANDLE_HOTSPOT_ON result replays the share click. Both hotspot results and the
     * receiver's enabled case reset it to false.
     */
    public Boolean requestEnableHotspot = false;
    public SharedPreferences mPrefs;
    public HttpServer httpServer;
    public Apache apache;
    public Applications applications;
    /**
     * Holds the view last passed to share(), so it stays null until the first click. The hotspot
     * paths null-check it before replaying a click on it.
     */
    public Button buttonShare;
    NavController navController;
    public Config config;
    public Wifi wifi;
    public HotSpot hotSpot;
    /**
     * Keeps the last HomeFragment seen. The handlers replace it only when home is in the
     * foreground, so they can write to the previously cached instance.
     */
    public HomeFragment fragmentHome;
    public SettingsFragment fragmentSettings;
    private LinearLayout linearLayoutLink;
    public LinearLayout adContainerMain;
    Dialogs dialogs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_settings)
                .build();
        // Finds the controller through the nav host fragment in activity_main, so setContentView
        // must run before this line.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);


        //request storage permision
        if (!Utils.checkStorageAccessPermissions(this)) {
            // Runtime permission requests exist from API 23 onward. On older versions the
            // permissions are granted at install time. Location is asked in the same request,
            // because a second request made while this one is open is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, EXTERNAL_READ_PERMISSION_GRANT);
            }
        }
        //request location permission
        else if (!Utils.checkLocationAccessPermissions(this)) {
            // Reached only when storage access is already granted, so location is asked alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS);
            }
        }

        wifi = new Wifi(this);
        dialogs = new Dialogs(this);
        hotSpot = new HotSpot(this);
        // Must run before ThreadCheckWebServer starts, because handlerCheckWeb's ON case reads
        // config for the port.
        initObjects();
        new ThreadCheckWebServer(this, handlerCheckWeb).start();
        applications = new Applications(this);
        // On API 23 to 25 this may open the system write-settings screen. The user's choice there
        // is not checked here.
        showWritePermissionSettings();
        new ThreadBuildAppList(this).start();

        //HOTSPOT->BROADCAST
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // This receiver is registered here, listens for hotspot state changes and is unregistered
        // in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Returns true with no check below API 23 or from API 26. In between, it returns true if the
     * app can already write system settings. Otherwise it launches the per-package write-settings
     * screen and returns false.
     */
    private boolean showWritePermissionSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return true;

        if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The new server is assigned to httpServer before startServer runs, so share() can stop it
     * later. Exceptions from construction or start are caught and ignored here.
     */
    public void startHttpServer() {
        try {
            (httpServer = new HttpServer(config.getWebServerPort(), this)).startServer();
        } catch (Exception ste) {
        }
    }

    /**
     * Finds the ad container, starts the banner, opens the private "AShareIt" preferences, then
     * builds Config and Apache.
     */
    private void initObjects() {
        adContainerMain = findViewById(R.id.adContainerMain);
        AdvAdmob advAdmob = new AdvAdmob(this);
        advAdmob.initBannerMain();
        mPrefs = getSharedPreferences("AShareIt", MODE_PRIVATE);
        config = new Config(this);
        apache = new Apache(this);
    }

    /**
     * Returns the first child fragment of the nav host, which is the current destination. It
     * returns null if the host is missing, and on any exception, for example get(0) on an empty
     * list.
     */
    public Fragment getForegroundFragment() {
        try {
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            return navHostFragment == null ? null : navHostFragment.getChildFragmentManager().getFragments().get(0);
        } catch (Exception ex) {
            Log.d("AShare", "Exception in getForegroundFragment:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity and runs
     * its cases on the UI thread. The status is read from the "check_web_server" key. A missing
     * key yields 0, and values that match neither case are ignored.
     */
    public final Handler handlerCheckWeb = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int STATUS = msg.getData().getInt("check_web_server");
            switch (STATUS) {
                case Constants.HANDLE_SERVER_OFF: {
                    try {
                        Fragment currentFragment = getForegroundFragment();
                        if (currentFragment instanceof HomeFragment) {
                            fragmentHome = (HomeFragment) currentFragment;
                        }
                        if (fragmentHome != null) {
                            // Stops both the restart loop in the end listener and the speed thread
                            // started by rotateClockwise.
                            STOP_ANIMATION = true;
                            fragmentHome.textViewHomeTitle.setText(R.string.tap_to_share);
                            fragmentHome.textViewTitleLink.setText("LINK");
                            fragmentHome.textViewTitleLink.setVisibility(View.GONE);
                            fragmentHome.linearLayoutLink.setVisibility(View.GONE);
                            fragmentHome.textViewLink.setText("");
                            // Resets the rotation because the spin can stop partway through a
                            // turn.
                            fragmentHome.buttonShare.setRotation(0);
                            fragmentHome.buttonShare.setBackgroundResource(R.drawable.share_icon_2);
                        }
                    } catch (Exception e) {
                        Log.d("AShare", "Exception in HANDLE_SERVER_OFF:" + e.getMessage());
                    }
                }
                break;
                case Constants.HANDLE_SERVER_ON: {
                    try {
                        Fragment currentFragment = getForegroundFragment();
                        if (currentFragment instanceof HomeFragment) {
                            fragmentHome = (HomeFragment) currentFragment;
                        }
                        if (fragmentHome != null) {
                            STOP_ANIMATION = true;
                            fragmentHome.textViewHomeTitle.setText(R.string.tap_to_stop);
                            fragmentHome.textViewTitleLink.setText(getString(R.string.browser_link));
                            fragmentHome.textViewTitleLink.setVisibility(View.VISIBLE);
                            fragmentHome.linearLayoutLink.setVisibility(View.VISIBLE);
                            // Builds the displayed link from the current Wi-Fi address and port,
                            // as in the example at the field.
                            String ipAddr = wifi.getIpAddress();
                            link = "http://" + ipAddr + ":" + config.getWebServerPort();
                            fragmentHome.textViewLink.setText(link);
                            fragmentHome.buttonShare.setRotation(0);
                            fragmentHome.buttonShare.setBackgroundResource(R.drawable.sharing);
                        }
                    } catch (Exception e) {
                        Log.d("AShare", "Exception in HANDLE_SERVER_ON:" + e.getMessage());
                    }
                }
                break;
            }

        }
    };

    /**
     * Does nothing on API 26 and up, so on those versions only handlerHotsPot reacts to hotspot
     * results.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    return;

                // The extra defaults to 0 when absent and is reduced modulo 10, so for example 13
                // becomes 3 and counts as enabled.
                int HOTSPOT_STATUS = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) % 10;
                // 3: hotspot enabled
                if (HOTSPOT_STATUS == 3) {
                    Log.d("AShare", "HotsPot Enabled");
                    Log.d("AShare", "HotsPot SSID:" + hotSpot.ussid);
                    if (dialogs.dialogProgress != null) {
                        dialogs.dialogProgress.dismiss();
                    }
                    if (buttonShare != null) {
                        // Replays a tap on the share button so the sharing flow continues now that
                        // the hotspot is up.
                        buttonShare.performClick();
                    }
                    requestEnableHotspot = false;
                }
            }
        }
    };

    public Handler handlerHotsPot = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // HotSpot sends its result under the "hotspot" key. 0 triggers a share click, but only
            // when a hotspot enable was requested. Both values clear that request and dismiss the
            // progress dialog.
            int STATUS = msg.getData().getInt("hotspot");
            switch (STATUS) {
                case Constants.HANDLE_HOTSPOT_ON: {
                    try {
                        if (requestEnableHotspot) {
                            if (buttonShare != null) {
                                buttonShare.performClick();
                            }
                            if (dialogs.dialogProgress != null) {
                                dialogs.dialogProgress.dismiss();
                            }
                        }
                        // Cleared even when no request was pending, so a later unrelated ON result
                        // does not trigger a click.
                        requestEnableHotspot = false;
                    } catch (Exception e) {
                    }
                }
                break;
                case Constants.HANDLE_HOTSPOT_FAIL: {
                    try {
                        if (dialogs.dialogProgress != null) {
                            dialogs.dialogProgress.dismiss();
                        }
                        requestEnableHotspot = false;
                    } catch (Exception e) {
                    }
                }
                break;
            }

        }
    };

    /**
     * A click less than 1000 ms after the last accepted one is dropped. For example, clicks at 0
     * ms and 600 ms run share only once, while a third click at 1100 ms runs again. The cast at
     * the first step throws when settings is in the foreground, and the catch then ends the call.
     */
    public void share(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try {
            fragmentHome = (HomeFragment) getForegroundFragment();
            buttonShare = (Button) view;
            startAnimButtonShare();
            if (config.getWebServerRunning()) {
                // The spin continues until a web-server handler case or a cancel sets
                // STOP_ANIMATION.
                rotateClockwise(view);
                if (config.getShareMode().equals(Constants.SHARING_APPS)) {
                    // If startHttpServer never ran, httpServer is null here, and the exception is
                    // caught below.
                    httpServer.stop();
                } else {
                    apache.stop();
                }
            } else {
                // When no server is running, the network must be enabled before the share dialog
                // opens. Otherwise an error alert is shown instead.
                if (!wifi.checkNetworkEnabled()) {
                    dialogs.showAlertErrorNetwork();
                    return;
                }
                dialogs.showDialogShare();
            }
        } catch (Exception e) {
            Log.d("AShare", "Exception in share:" + e.getMessage());
        }
    }

    private void startAnimButtonShare() {
        try {
            Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            scale.setInterpolator(interpolator);
            buttonShare.startAnimation(scale);
        } catch (Exception e) {
        }

    }

    /**
     * Spins the view one full turn per run and restarts it from onAnimationEnd. A separate thread
     * meanwhile varies the turn duration, so the spin speeds up and slows down. Both loops end
     * once STOP_ANIMATION is true.
     */
    public void rotateClockwise(final View view) {
        try {
            STOP_ANIMATION = false;
            objectAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
            objectAnimator.setInterpolator(new LinearInterpolator());
            // No repeat count is set, so repetition comes from onAnimationEnd restarting the
            // animator.
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            objectAnimator.setDuration(speed);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // cancel() also calls onAnimationEnd, and setting the flag first keeps that
                    // call from restarting the spin.
                    STOP_ANIMATION = true;
                    view.clearAnimation();
                    view.setBackgroundResource(R.drawable.sharing);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        if (STOP_ANIMATION) {
                            return;
                        }
                        // Picks up whatever duration the speed thread last wrote.
                        objectAnimator.setDuration(speed);
                        objectAnimator.start();
                    } catch (Exception ex) {
                        Log.d("Shareit", "Exception Running:" + ex.getCause());
                    }
                }
            });
            objectAnimator.start();
            new Thread() {
                @Override
                public void run() {
                    boolean flagSpeed = false;
                    // This loop reads and writes STOP_ANIMATION and speed from a background thread
                    // while the UI thread also sets them, so both are volatile. It runs until one of
                    // the web server handler cases or onAnimationCancel sets STOP_ANIMATION, and it
                    // sleeps 500 ms per step.
                    while (!STOP_ANIMATION) {
                        // Starting at 100, speed climbs by 50 every 500 ms to 500, which takes 8
                        // steps or 4 seconds. It then falls back to 100 and rises again. The speed
                        // is not reset between calls, so a spin stopped at 300 restarts its climb
                        // from 300.
                        if (flagSpeed == false) {
                            speed += 50;
                            if (speed >= 500) {
                                flagSpeed = true;
                            }
                        } else {
                            if (speed > 50) {
                                speed -= 50;
                            }
                            if (speed <= 100) {
                                flagSpeed = false;
                            }
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

        } catch (Exception e) {
            Log.d("AShare", "Exception in rotateClockwise:" + e.getMessage());
        }
    }


    public void shareLink(View v) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Link");
            // If no home fragment has been cached, this throws, and the exception is caught and
            // logged.
            sendIntent.putExtra(Intent.EXTRA_TEXT, fragmentHome.textViewLink.getText());
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            } else {
                Toast.makeText(this, "No app found on your phone which can perform this action", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("AShare", "Exception in shareLink:" + e.getMessage());
        }

    }

    public void showPolicy(View v) {
        new Dialogs(this).showDialogShowPolicy();
    }

    public void saveConfig(View v) {
        try {
            fragmentSettings = (SettingsFragment) getForegroundFragment();
            // Non-numeric port text throws NumberFormatException before anything is saved, which
            // leaves config unchanged. The port is saved before configureApache so that Apache is
            // configured after the new port is stored.
            config.setWebServerPort(Integer.valueOf(fragmentSettings.editTextPort.getText().toString()));
            config.saveConfig();
            apache.configureApache();
        } catch (Exception e) {
            Log.d("AShare", "Exception in showPolicy:" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built from the result intent for every request code. Only code 101 is inspected, and
        // both of its outcomes are only logged.
        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d("ASHared", "Granted location");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d("ASHared", "Cancel grant location");
                        break;
                }
                break;
        }
    }
}
