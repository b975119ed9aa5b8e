/*
 * Installs the bundled server on the first launch. It copies the usr.zip and busybox assets into
 * the files directory, unpacks the zip, marks busybox and httpd executable and deletes the zip. It
 * then sets the install flag and generates icons for the installed apps. It always ends by sending
 * HANDLE_FINALIZED under the key "install" and setting STOP_THREAD_CAT_GUINYA on the activity.
 */
package com.ralvatro.shareit.bussiness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.shareit.activities.IntroActivity;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.utils.Utils;

import java.io.File;
import java.io.IOException;

public class ThreadInstall extends Thread {

    IntroActivity activity;
    Handler handlerInstall;

    public ThreadInstall(IntroActivity a, Handler handler) {
        activity = a;
        handlerInstall = handler;
    }

    @Override
    public void run() {
        try {
            // The flag skips unpacking on later launches. It is set only once the unpack succeeded,
            // so a failed install is tried again on the next launch.
            Boolean complete = activity.mPrefs.getBoolean(Constants.INSTALL_COMPLETE, false);

            if(!complete) {
                sendMessageInt(Constants.HANDLE_SHOW_PROGRESS_INSTALL);
                Utils.copyAsset(Constants.USR_ASSET, activity.getFilesDir() + "/usr.zip", activity);
                Utils.copyAsset(Constants.BUSYBOX_ASSET, activity.getFilesDir() + "/busybox" , activity);

                // A failed unpack throws, which skips the executable bits, the flag and the icon
                // step but still reaches the final message.
                if (!Utils.unpackZipOverwrite(activity.getFilesDir() + "/", "usr.zip")) throw new IOException("Cannot unpack usr.zip");

                setExecBinaries(activity.getFilesDir() + "/busybox");
                setExecBinaries(activity.getFilesDir() + "/usr/bin/" + "httpd");

                new File(activity.getFilesDir() + "/", "usr.zip").delete();
            }
            // Runs on every launch, even when the flag is already set, and is followed each time
            // by icon generation.
            activity.mPrefs.edit().putBoolean(Constants.INSTALL_COMPLETE, true).apply();
            new Applications(activity).genIconsAppsInstalled();
        } catch (Exception e) {
        }
        sendMessageInt(Constants.HANDLE_FINALIZED);
        activity.STOP_THREAD_CAT_GUINYA = true;
    }

    /**
     * Missing files are skipped, and errors are ignored.
     */
    private void setExecBinaries(String path) {
        try {
            File filePath = new File(path);
            if (filePath.exists()) {
                filePath.setExecutable(true);
            }
        } catch (Exception e) { }
    }

    /**
     * Errors while sending are ignored, so a missing handler cannot stop the install thread.
     */
    private void sendMessageInt(int result) {
        try {
            Message msg = handlerInstall.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("install", result);
            msg.setData(bundle);
            handlerInstall.sendMessage(msg);
        } catch (Exception e) {

        }
    }
}
