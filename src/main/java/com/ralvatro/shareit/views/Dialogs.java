/*
 * Builds the main screen's dialogs with Utils.buildDialogWithStyle and turns each choice into
 * calls on the MainActivity passed to the constructor. The share choice stores the share mode in
 * config. For apps it then starts the HTTP server at once; for files it first opens a picker over
 * external storage, whose confirmed paths go to the apache service. The network alert starts the
 * hotspot and keeps its progress dialog in a public field, so code outside this class can close
 * it.
 */
package com.ralvatro.shareit.views;

import android.app.ProgressDialog;
import android.os.Environment;

import com.ralvatro.shareit.R;
import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's dialogs: what to share, the network error with its offer of a hotspot, the
 * hotspot's progress and the privacy policy.
 */
public class Dialogs {

    MainActivity activity;
    /**
     * Null until the network alert's positive button is pressed; each press replaces it with a new
     * dialog.
     */
    public ProgressDialog dialogProgress;

    public Dialogs(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Apps are served by the NanoHTTPD server, files by Apache; either way the share button spins
     * until the server monitor reports the new state.
     */
    public void showDialogShare() {
        String[] choices = {activity.getString(R.string.apps), activity.getString(R.string.files)};
        Utils.buildDialogWithStyle(activity)
                .setTitle(R.string.what_to_share)
                .setItems(choices, (dialog, which) -> {
                    // Index 0 is the apps entry because choices lists apps first; any other index
                    // means files.
                    if (which == 0) {
                        activity.config.setShareMode(Constants.SHARING_APPS);
                        activity.startHttpServer();
                        activity.rotateClockwise(activity.buttonShare);
                    } else {
                        // Nothing starts for files yet; the server only starts once the user
                        // confirms a selection in the picker.
                        activity.config.setShareMode(Constants.SHARING_FILES);
                        showDialogChooseFiles();
                    }
                })
                .show();
    }

    private void showDialogChooseFiles() {
        // Lists only the top level of external storage, with no recursion. listFiles returns null
        // when the folder can't be listed, so that case becomes an empty picker that still opens.
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Sorting by path before names are built keeps index i pointing at the same file in names,
        // choices and checked. For example, a.txt, b.txt and photos sort to indexes 0, 1 and 2.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        final File[] choices = files;
        // Every entry starts unticked; the listener keeps this array in step with the ticks so the
        // OK handler can read them.
        final boolean[] checked = new boolean[files.length];
        Utils.buildDialogWithStyle(activity)
                .setTitle(R.string.choose_files)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Collects the absolute paths of ticked entries in list order. With nothing
                    // ticked, an empty array is uploaded and Apache is still started.
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < choices.length; i++) {
                        if (checked[i]) {
                            paths.add(choices[i].getAbsolutePath());
                        }
                    }
                    // The content goes into the configured web root before Apache starts, so it is
                    // already in place when the server begins serving.
                    activity.apache.uploadContent(paths.toArray(new String[0]), activity.config.getWebServerRoot());
                    activity.apache.start();
                    activity.rotateClockwise(activity.buttonShare);
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * Offers to turn the hotspot on; MainActivity.handlerHotsPot dismisses the progress dialog and
     * taps share again once the hotspot is up.
     */
    public void showAlertErrorNetwork() {
        Utils.buildDialogWithStyle(activity)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network)
                .setPositiveButton(R.string.enable_hotspot, (dialog, which) -> {
                    activity.requestEnableHotspot = true;
                    // A fresh progress dialog on each press, stored in dialogProgress so it can be
                    // dismissed once the hotspot is up.
                    dialogProgress = new ProgressDialog(activity);
                    dialogProgress.setMessage(activity.getString(R.string.enabling_hotspot));
                    dialogProgress.show();
                    activity.hotSpot.enableApHotsPot();
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    public void showDialogShowPolicy() {
        Utils.buildDialogWithStyle(activity)
                .setTitle(R.string.privacy_policy)
                .setMessage(R.string.policy)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
