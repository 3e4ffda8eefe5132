/*
 * Single shared holder for the game's activity: RalnevanCore.initialize stores it, and the
 * volatile field makes a later write visible to any thread that reads it.
 */
package com.ralnevan.android;

import android.app.Activity;

/**
 * Keeps the game's current activity for the SDK.
 */
public final class ActivityStorage {
    private static final ActivityStorage instance = new ActivityStorage();

    private volatile Activity currentActivity;

    private ActivityStorage() {
    }

    public static ActivityStorage getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
