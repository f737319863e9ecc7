/*
 * Keeps no state and ignores the activity it is given.
 */
package com.helper;

import android.app.Activity;

/**
 * Stand-in for the ad (interstitial) helper. No ad service is rebuilt: every call does nothing.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }

    public void init() {
    }

    public void start() {
    }

    public void show() {
    }
}
