/*
 * Thin wrapper that passes error messages and throwables to Android's Log.e.
 */
package com.ralnevan.android.utils;

import android.util.Log;

public final class Logger {
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
