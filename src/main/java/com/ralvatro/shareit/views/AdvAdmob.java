package com.ralvatro.shareit.views;

import com.ralvatro.shareit.activities.MainActivity;

/**
 * Stand-in for the ad service, which is not part of this build: it links no ad SDK, and
 * initBannerMain shows no ad, leaving the main screen's ad container empty.
 */
public class AdvAdmob {

    MainActivity activity;

    public AdvAdmob(MainActivity activity) {
        this.activity = activity;
    }

    public void initBannerMain() {
    }
}
