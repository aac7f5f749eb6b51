/*
 * Stand-in for the outside analytics SDK (com.tracking.agent), which can't be had here. It has only
 * the members the app calls, and it keeps nothing but a log line per event.
 */
package com.tracking.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in of the analytics SDK's lifecycle tracker: each resume and pause of a page is written to
 * the log.
 */
public class LifecycleTracker {
    private static final String TAG = "LifecycleTracker";

    private static String appName;

    /**
     * Starts tracking for the application of this context.
     */
    public static void init(Context context) {
        appName = context.getPackageName();
        Log.i(TAG, "started for " + appName);
    }

    public static void onResume(Context context) {
        Log.i(TAG, appName + " resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, appName + " pause " + context.getClass().getName());
    }
}
