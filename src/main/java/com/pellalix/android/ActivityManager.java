/*
 * A static slot holding one Activity: setActivity replaces it, and getActivity returns the last
 * one set, or null before any.
 */
package com.pellalix.android;

import android.app.Activity;

/** The game's current Activity. */
public class ActivityManager {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
