/*
 * A foreground service that starts a bundled Apache httpd from the app's files directory. onCreate
 * goes foreground with an ongoing notification, creating a notification channel first on Android O
 * and later. Each onStartCommand writes a start script and runs it through ShellOld.exec on a new
 * thread, then reports the outcome in a toast. onDestroy removes the notification. The Timer
 * methods are separate: they only log a counter and run only when called from elsewhere.
 */
package com.ralvatro.shareit.bussiness;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.ralvatro.shareit.R;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceApache extends Service {
    private Timer timer;
    private TimerTask timerTask;
    public int counter = 0;
     /**
      * Channel id shared by the channel created on Android O and later and by every notification
      * built here.
      */
     String NOTIFICATION_CHANNEL_ID = "com.ralvatro.apache";
    Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AShareIt", "Calling onCreate");
        // From Android O on, a notification needs a channel, so the channel is created before
        // going foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            buildNotification();
            Log.d("AShareIt", "Calling startForeground");
            // Id 1 is shared with updateNotification, so later notify calls replace this
            // notification instead of adding one.
            startForeground(1, notification);
            updateNotification();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Background Service",
                NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notification = notificationBuilder.setOngoing(true)
                    .setContentTitle("AShare")
                    .setContentText("Sharing enabled")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilds the notification on every start request; it is posted again under id 1 only if
        // the launch succeeded.
        buildNotification();

        if (startApache() == -1 ) {
            // With false, stopForeground leaves the notification in place; cancelAll below removes
            // it.
            stopForeground(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Toast.makeText(this, "Error Sharing.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Sharing enabled.", Toast.LENGTH_LONG).show();
            updateNotification();
        }

        // START_STICKY asks the system to recreate a killed service and call onStartCommand again,
        // which reruns the start script.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Toast.makeText(this, "Sharing stopped.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns -1 only when writing the script or starting the thread throws. Failures while the
     * script runs happen on the thread and are only printed, so 0 does not mean httpd is up.
     */
    private int startApache( ) {
        final String scriptStartPath = getFilesDir() + "/" + Constants.scriptStart;
        try {
            Utils.writeShellScript(createScriptStart(),scriptStartPath);
            // The script contains two one-second sleeps, so it runs on its own thread rather than
            // the main thread that calls onStartCommand.
            Thread pstart = new Thread() {
                public void run()  {
                    try {
                        ShellOld.exec(scriptStartPath);
                    } catch (ShellOld.ShellException e1) {
                        e1.printStackTrace();
                    }
                }
            };
            pstart.start();
        } catch (Exception e) {
            Log.d("AShareIt","Exception in startApache Service:" + e.getMessage()+ "\n" + e.getCause());
            return -1;
        }
        return 0;
    }

    /**
     * The script kills any running httpd, deletes a leftover pid file and then starts httpd with
     * the bundled config, with one-second pauses between these steps.
     */
    private String createScriptStart() {
        try {
            String logFile = getFilesDir() + "/start.log";
            String busybox = getFilesDir() + "/" + "busybox" + " ";
            String usr = getFilesDir() + "/usr/";
            String script = "";
            // Appending usr/lib lets the bundled binaries load libraries from the app's files
            // directory.
            script += "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH:" + usr + "lib" + "\n";
            script += busybox + "killall -9 httpd > " + logFile + "\n";
            script += "sleep 1" + "\n";
            script += busybox + "rm -f " + usr + "var/run/apache2/httpd.pid" + "\n";
            script += "sleep 1" + "\n";
            script += getFilesDir() + "/usr/bin/" + "httpd" + " -f " + getFilesDir( ) + "/usr/etc/apache2/httpd.conf" + " -k " + "start" + "\n";

            return script;
        } catch (Exception e) {
            Log.d("AShareIt","Exception in createScriptStart Service:" + e.getMessage() + "\n" + e.getCause());
            return null;
        }
    }

    /**
     * Runs on the Timer's own thread: the first tick comes after one second, then one each second
     * until stopTimerTask cancels it.
     */
    public void startTimer() {
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("Count", "=========  " + (counter++));
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    public void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    private Notification buildNotification() {
        notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("AShare")
                .setContentText("Sharing enabled")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .build();
        return notification;
    }
}
