/*
 * Checked exception, thrown by ServerConfig before RalnevanCore is started.
 */
package com.ralnevan.android.lang;

public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
