/*
 * Calls the activity's getAppsInstalledList() on its own thread, off the caller's thread.
 */
package com.ralvatro.shareit.bussiness;

import com.ralvatro.shareit.activities.MainActivity;

public class ThreadBuildAppList extends Thread {

    MainActivity activity;

    public ThreadBuildAppList(MainActivity activity) {
        this.activity = activity;
    }

    public void run(){
        activity.applications.getAppsInstalledList();
    }
}
