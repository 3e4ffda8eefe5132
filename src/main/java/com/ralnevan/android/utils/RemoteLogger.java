/*
 * Collects order events as JSON entries tagged with user, app, time and SDK target, queues them on
 * one shared instance and posts them to the configured server from a background thread.
 * logOrderEvent builds each entry, appends it to the queue and starts a FlushTask only if it wins
 * the flushing flag. The task calls sendLogs, which removes an entry only after a 200 response, so
 * a failed entry stays at the head for a later flush. init must run before logging, or each event
 * is dropped with a logged error.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.RalnevanCore;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues order events and posts them from a background thread. The flushing flag, claimed
 * atomically, keeps a second flush thread from starting while one is marked as running.
 */
public final class RemoteLogger {
    /**
     * Set by init. While it is null, logOrderEvent throws and catches an IllegalStateException, so
     * the event is logged as an error and not queued.
     */
    private static RemoteLogger instance = null;

    final AtomicBoolean flushing = new AtomicBoolean(false);

    /**
     * Shared by the threads calling logOrderEvent and the flush thread. The head entry is always
     * the next one to send.
     */
    ConcurrentLinkedQueue<JSONObject> pendingLogs = new ConcurrentLinkedQueue<JSONObject>();

    RemoteLogger() {
    }

    // Posts queued entries one by one until the queue is empty or a request fails; returns true
    // only when it found the queue empty.
    private static boolean sendLogs(final ConcurrentLinkedQueue<JSONObject> queue) {
        String baseUrl;
        try {
            baseUrl = ServerConfig.getInstance().getServerUrl();
        } catch (SDKException e) {
            Logger.e("RemoteLogger", "Ralnevan system is not ready.", e);
            return false;
        }
        String url = baseUrl + "/_api_currency_tr";
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post;
            do {
                // Peek rather than poll: the entry leaves the queue only inside the handler after
                // a 200, so a thrown or rejected request keeps it queued.
                JSONObject json = queue.peek();
                if (json == null) {
                    return true;
                }
                post = new HttpPost(url);
                post.setHeader("Content-Type", "application/json");
                post.setEntity(new StringEntity(json.toString()));
            } while (client.execute(post, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return null;
                    }
                    queue.poll();
                    return response.getStatusLine().toString();
                }
            }) != null);
            return false;
        } catch (ClientProtocolException e) {
            Logger.e("RemoteLogger", "Could not log:", e);
            return false;
        } catch (IOException e) {
            Logger.e("RemoteLogger", "Could not log:", e);
            return false;
        } finally {
            // Runs on every exit, including the early return when the queue is empty.
            client.getConnectionManager().shutdown();
        }
    }

    public static void init() {
        instance = new RemoteLogger();
    }

    public static void logEvent(String orderId, String stage) {
        logOrderEvent(orderId, stage, "");
    }

    public static void logOrderEvent(String orderId, String stage, String logDataString) {
        try {
            // Events logged before RalnevanCore is initialized are dropped.
            if (!RalnevanCore.isInitialized()) {
                return;
            }
            if (orderId == null) {
                orderId = "";
            }

            if (stage == null) {
                stage = "";
            }

            if (logDataString == null) {
                logDataString = "";
            }

            // Any exception from these lookups, such as a null current user, reaches the outer
            // Throwable catch and is only logged.
            String userid = UserManager.getCurrentUser().getUserId();
            if (userid == null) {
                userid = "";
            }

            String appId = RalnevanCore.getConfig().getAppId();
            if (appId == null) {
                appId = "";
            }

            JSONObject json = new JSONObject();
            try {
                json.put("user_id", userid);
                json.put("app_id", appId);
                json.put("order_id", orderId);
                json.put("stage", stage);
                json.put("log_data", logDataString);
                // Whole seconds: 12345 ms since the epoch is stored as 12.
                json.put("timestamp", System.currentTimeMillis() / 1000);
                json.put("sdk_type", SdkInfo.getTarget());
                json.put("log_version", 1);
                if (instance == null) {
                    throw new IllegalStateException();
                }
                instance.pendingLogs.add(json);
                // Only the caller that flips the flag from false to true starts a thread. Other
                // callers rely on the running pass, which keeps peeking until the queue is empty.
                if (instance.flushing.compareAndSet(false, true)) {
                    new Thread(new FlushTask(instance)).start();
                }
            } catch (JSONException e) {
                Logger.e("RemoteLogger", "Could not execute reportIabV3.", e);
            } catch (IllegalStateException e) {
                Logger.e("RemoteLogger", "Could not execute reportIabV3.", e);
            }
        } catch (Throwable throwable) {
            Logger.e("RemoteLogger", throwable.getMessage(), throwable);
        }
    }

    /**
     * Holds the instance captured when the thread started, so a later init that replaces the
     * instance does not change the queue this task drains.
     */
    private static final class FlushTask implements Runnable {
        private final RemoteLogger logger;

        FlushTask(RemoteLogger logger) {
            this.logger = logger;
        }

        @Override
        public void run() {
            // Cleared after each pass. An entry added after a pass found the queue empty gets
            // another pass; entries still queued after a failure wait until a later logOrderEvent
            // starts a new thread.
            boolean drained;
            do {
                drained = sendLogs(logger.pendingLogs);
                logger.flushing.set(false);
            } while (drained && !logger.pendingLogs.isEmpty()
                    && logger.flushing.compareAndSet(false, true));
        }
    }
}
