/*
 * Startup entry point that records the activity, readies SdkInfo and RemoteLogger, then publishes
 * the config.
 */
package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.utils.RemoteLogger;
import com.ralnevan.android.utils.SdkInfo;

/**
 * The SDK's start. The game calls initialize once with its activity and config; until then
 * isInitialized() is false.
 */
public final class RalnevanCore {
    private static volatile RalnevanConfig config;

    public static void initialize(Activity activity, RalnevanConfig ralnevanConfig) {
        ActivityStorage.getInstance().setCurrentActivity(activity);
        SdkInfo.initialize();
        RemoteLogger.init();
        // Stored last, so isInitialized turns true only after the earlier setup has run; a null
        // config leaves it false.
        config = ralnevanConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static RalnevanConfig getConfig() {
        return config;
    }
}
