/*
 * Manual end-to-end run rather than an assertion test: it starts a launcher activity for the game,
 * initializes the SDK against an external log server named by the log.server property, and logs
 * two order events. It then schedules two notifications, cancels one, marks the process as
 * background and fires each remaining alarm by hand so the receiver can post. Finally it prints
 * the active notifications and sleeps so the logger's thread can finish posting.
 */
package com.renvirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.ralnevan.android.RalnevanConfig;
import com.ralnevan.android.RalnevanCore;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.utils.RemoteLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Plays the game's part (what Unity would call) and Android's, under Robolectric. Start it with
 * mvn test -Dtest=GameExample -Dlog.server=http://127.0.0.1:8080 after the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        // The game's activity, also set as UnityPlayer.currentActivity.
        Activity game = LocalNotificationPluginTest.startGame();

        // The SDK.
        RalnevanCore.initialize(game, new RalnevanConfig("example-app", System.getProperty("log.server")));
        UserManager.getCurrentUser().setUserId("player-1");
        RemoteLogger.logEvent("order-1", "started");
        RemoteLogger.logOrderEvent("order-1", "paid", "{\"item\":\"gems\"}");

        // The notification plug-in.
        LocalNotificationPlugin plugin = new LocalNotificationPlugin();
        plugin.sendNotification(1, "Energy", "Energy is full", "Come back and play", 60);
        plugin.sendNotification(2, "Gift", "A gift waits", "Open it now", 120);
        // Cancelling id 2 removes its alarm, so only id 1's alarm is left to fire below.
        plugin.cancelNotification(2);

        // Android's part: the game goes to the background and the alarms come due.
        LocalNotificationPluginTest.gameGoes(game, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Robolectric's AlarmManager never fires alarms on its own, so each one is sent here.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            LocalNotificationPluginTest.fireAlarm(alarm);
        }

        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification 1 is expected, since 2 was cancelled before its alarm could fire.
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            Notification n = shown.getNotification();
            System.out.println("notification " + shown.getId() + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Gives the logger's thread time to post before the run ends.
        Thread.sleep(2000);
    }
}
