/*
 * Singleton that reads the log server's URL from RalnevanCore's config on every call and keeps no
 * copy.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * The log server's base URL, known once the SDK is started.
 */
public final class ServerConfig {
    private static final ServerConfig instance = new ServerConfig();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getServerUrl() throws SDKException {
        // Before initialize this throws the checked SDKException rather than dereferencing the
        // absent config.
        if (!RalnevanCore.isInitialized()) {
            throw new SDKException("RalnevanCore is not initialized.");
        }
        return RalnevanCore.getConfig().getServerUrl();
    }
}
