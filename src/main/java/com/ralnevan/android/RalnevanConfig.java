/*
 * Immutable pair read back through getters; RalnevanCore keeps the instance and ServerConfig reads
 * its URL. Neither value is checked, so null passes straight through.
 */
package com.ralnevan.android;

/**
 * What the game hands to RalnevanCore.initialize: its app id and the log server's base URL.
 */
public final class RalnevanConfig {
    private final String appId;
    private final String serverUrl;

    public RalnevanConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
