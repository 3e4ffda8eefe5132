/*
 * Robolectric tests of RemoteLogger against a local HttpServer that queues each POSTed body for
 * the test to read. Each test starts the SDK with that server's URL, logs events, then parses
 * queued bodies as JSON to check fields, null handling, metadata fallbacks and retry after a
 * refused post. The server replies with whatever status the answer field holds, so a test can make
 * posts fail and then succeed.
 */
package com.ralnevan.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnevan.android.RalnevanConfig;
import com.ralnevan.android.RalnevanCore;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The SDK is started once per run, so the test that finds it not yet started must come first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    /**
     * Filled on the server's thread and drained by nextPost, so bodies cross threads in arrival
     * order.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the test thread changes it while the server's handler thread reads it.
     */
    private volatile int answer = 200;
    private HttpServer server;
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which serverUrl reads back once the server is
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/_api_currency_tr", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends the headers with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test's server gets a new port and startSdk
        // re-initializes with its URL.
        server.stop(0);
    }

    private void startSdk(String userId) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RalnevanCore.initialize(game, new RalnevanConfig("app-1", serverUrl));
        UserManager.getCurrentUser().setUserId(userId);
    }

    private JSONObject nextPost() throws Exception {
        // Waits up to ten seconds for the logger's thread to post; a timeout gives null, so the
        // caller's getString then fails.
        String body = posted.poll(10, TimeUnit.SECONDS);
        return body == null ? null : new JSONObject(body);
    }

    @Test
    public void eventsBeforeTheStartAreDroppedAndTheStartReadiesTheSdk() throws Exception {
        assertFalse(RalnevanCore.isInitialized());
        // Logged before initialize; the first post is expected to be "late", so this entry must
        // never reach the server.
        RemoteLogger.logEvent("early", "paid");

        startSdk("user-1");

        assertTrue(RalnevanCore.isInitialized());
        assertEquals(serverUrl, ServerConfig.getInstance().getServerUrl());
        RemoteLogger.logEvent("late", "paid");
        assertEquals("late", nextPost().getString("order_id"));
    }

    @Test
    public void logsEachEventAsOneJsonEntry() throws Exception {
        startSdk("user-1");
        long before = System.currentTimeMillis() / 1000;
        RemoteLogger.logEvent("order-1", "started");
        RemoteLogger.logOrderEvent("order-1", "paid", "{\"amount\":3}");

        JSONObject first = nextPost();
        assertEquals("started", first.getString("stage"));
        // An event logged without data shows log_data as an empty string.
        assertEquals("", first.getString("log_data"));
        JSONObject second = nextPost();
        assertEquals("user-1", second.getString("user_id"));
        assertEquals("app-1", second.getString("app_id"));
        assertEquals("order-1", second.getString("order_id"));
        assertEquals("paid", second.getString("stage"));
        assertEquals("{\"amount\":3}", second.getString("log_data"));
        long timestamp = second.getLong("timestamp");
        // The timestamp is in whole seconds, so it is compared with the clock divided by 1000,
        // taken before and after logging.
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis() / 1000);
        assertEquals("unity", second.getString("sdk_type"));
        assertEquals(1, second.getInt("log_version"));
    }

    @Test
    public void metadataFallsBackWithoutTheGamesStrings() {
        startSdk("user-1");

        // These are the values the test expects when the game supplies no strings of its own.
        assertEquals("unity", SdkInfo.getTarget());
        assertEquals("unity-android", SdkInfo.getTargetWithOs());
        assertEquals(SdkInfo.RALNEVAN_CLIENT_VERSION, SdkInfo.getSdkVersion());
    }

    @Test
    public void nullArgumentsArePostedAsEmptyStrings() throws Exception {
        // A null user id, like the null arguments below, must still produce a post with empty
        // strings.
        startSdk(null);
        RemoteLogger.logOrderEvent(null, null, null);

        JSONObject entry = nextPost();
        assertEquals("", entry.getString("user_id"));
        assertEquals("", entry.getString("order_id"));
        assertEquals("", entry.getString("stage"));
        assertEquals("", entry.getString("log_data"));
    }

    @Test
    public void refusedEntryStaysQueuedForTheNextFlush() throws Exception {
        startSdk("user-1");
        // The server records the body even while answering 500, so the first post shows order-1
        // although it was refused.
        answer = 500;
        RemoteLogger.logEvent("order-1", "started");
        assertEquals("order-1", nextPost().getString("order_id"));
        // Lets the refused flush end before the next event starts a new one.
        Thread.sleep(500);

        // With 200 restored, the next flush is expected to resend the kept order-1 entry before
        // order-2, in that order.
        answer = 200;
        RemoteLogger.logEvent("order-2", "started");
        assertEquals("order-1", nextPost().getString("order_id"));
        assertEquals("order-2", nextPost().getString("order_id"));
    }
}
