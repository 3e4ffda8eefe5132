/*
 * Holds build constants and resolves the SDK target and version once from string resources in the
 * current activity's package. Without those resources it falls back to "unity", "unity-android"
 * and the built-in version constant. initialize must run before getTarget, getTargetWithOs or
 * getSdkVersion, which return null until then; RemoteLogger reads getTarget for each event.
 */
package com.ralnevan.android.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.ralnevan.android.ActivityStorage;

public final class SdkInfo {
	public static final boolean RALNEVAN_CLIENT_USE_FOX = false;
	public static final String RALNEVAN_CLIENT_VERSION = "1.4.8";
	public static final String RALNEVAN_CLIENT_BUILD_CONFIG = "release";
	public static final String RALNEVAN_CLIENT_BUILD_HASH = "g97bd2e5";
    public static final String RALNEVAN_CLIENT_TYPE = "unitysdk";

	private static String targetWithOs;
    private static String sdkVersion;
    private static String target;

    public static void initialize() {
        Activity myActivity = ActivityStorage.getInstance().getCurrentActivity();
        Resources resources = myActivity.getResources();
        // getIdentifier returns 0 when the resource does not exist, hence the test for a value
        // greater than zero.
        int resId = resources.getIdentifier(
                "RalnevanSDKType", "string", myActivity.getPackageName());

        if (resId > 0) {
            target = resources.getString(resId);
            // A resource value is used as is with no OS suffix; only the fallback appends
            // "-android".
            targetWithOs = target;
        } else {
            // Fallback when the resource is missing
            target = "unity";
            targetWithOs = target + "-android";
        }

        resId = resources.getIdentifier(
                "RalnevanSDKVersion", "string", myActivity.getPackageName());

        if (resId > 0) {
            sdkVersion = resources.getString(resId);
        } else {
            sdkVersion = RALNEVAN_CLIENT_VERSION;
        }
    }

    public static String getTarget() {
        return target;
	}

	public static String getTargetWithOs() {
		return targetWithOs;
	}

    public static String getSdkVersion() {
		return sdkVersion;
	}

	public static String getBuildHash() {
		return RALNEVAN_CLIENT_BUILD_HASH;
	}

	public static boolean isDebugBuild() {
		// True only when the build config constant is exactly "debug", so "release" gives false.
		return RALNEVAN_CLIENT_BUILD_CONFIG.equals("debug");
	}

	public static boolean useBuiltInFox() {
		return RALNEVAN_CLIENT_USE_FOX;
	}
}
