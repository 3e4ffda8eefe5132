/*
 * Robolectric tests of LocalNotificationPlugin and its receiver, run from a launcher activity
 * registered by startGame. Scheduling is checked through the recorded alarms and their saved
 * intents; delivery is checked by setting the process importance with gameGoes, then firing an
 * alarm by hand with fireAlarm and reading what NotificationManager holds. startGame, gameGoes and
 * fireAlarm are static so GameExample can reuse them.
 */
package com.renvirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {
    private final LocalNotificationPlugin plugin = new LocalNotificationPlugin();
    private Activity game;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        game = startGame();
        alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts an activity as the game's launcher activity, as Unity's own manifest declares it. */
    static Activity startGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package manager knows no launcher activity by default, so this one is
        // registered with a MAIN/LAUNCHER filter; the tap test expects the notification to open
        // this class.
        ComponentName launcher = new ComponentName(game, Activity.class);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The plug-in is expected to take its context from this static field, so it must be set
        // before any plug-in call.
        UnityPlayer.currentActivity = game;
        return game;
    }

    static void gameGoes(Activity game, int importance) {
        // Replaces Robolectric's process list with one entry for the game's package, so the
        // receiver sees exactly the chosen importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo(game.getPackageName(), 1, null);
        info.importance = importance;
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    static void fireAlarm(ScheduledAlarm alarm) throws Exception {
        // send delivers the saved broadcast, and idling the main looper runs the receiver before
        // the caller checks notifications.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsOneAlarmPerIdWithTheExtras() {
        // An alarm for another id, which the id-7 calls must leave alone.
        plugin.sendNotification(8, "other", "Other", "Other text", 60);
        // Clock readings around the id-7 calls bound the trigger time of the last one.
        long before = System.currentTimeMillis();
        plugin.sendNotification(7, "ticker", "Title", "Text", 60);
        // Same id again: it must replace the first id-7 alarm rather than add one, so two alarms
        // remain.
        plugin.sendNotification(7, "ticker 2", "Title 2", "Text 2", 3600);
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Id 7's alarm, due an hour after id 8's, is expected second; delay 3600 s gives a trigger
        // between before + 3,600,000 ms and after + 3,600,000 ms.
        ScheduledAlarm alarm = scheduled.get(1);
        // RTC_WAKEUP means wall-clock time that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 3600_000L && alarm.triggerAtTime <= after + 3600_000L);
        // The PendingIntent must target the receiver and carry the latest call's texts as extras.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiverPlugin.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("ID", 0));
        assertEquals("ticker 2", intent.getStringExtra("TICKER"));
        assertEquals("Title 2", intent.getStringExtra("TITLE"));
        assertEquals("Text 2", intent.getStringExtra("TEXT"));
    }

    @Test
    public void dueAlarmInBackgroundShowsTheNotification() throws Exception {
        gameGoes(game, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // Delay 0 makes the alarm due at once; the test then fires it by hand.
        plugin.sendNotification(7, "ticker", "Title", "Text", 0);
        fireAlarm(shadowOf(alarms).getNextScheduledAlarm());

        Notification shown = shadowOf(notifications).getNotification(7);
        assertNotNull(shown);
        assertEquals("Title", shadowOf(shown).getContentTitle());
        assertEquals("Text", shadowOf(shown).getContentText());
        assertEquals("ticker", shown.tickerText);
        // The small icon must be the app's own icon, and a large icon must also be set.
        assertEquals(game.getApplicationInfo().icon, shown.icon);
        assertNotNull(shown.getLargeIcon());
        // Auto-cancel removes the notification once it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping must open the launcher activity registered in startGame.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dueAlarmInForegroundIsDropped() throws Exception {
        // With foreground importance the receiver must show nothing.
        gameGoes(game, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        plugin.sendNotification(7, "ticker", "Title", "Text", 0);
        fireAlarm(shadowOf(alarms).getNextScheduledAlarm());

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelRemovesTheAlarmAndTheShownNotification() throws Exception {
        gameGoes(game, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        plugin.sendNotification(7, "ticker", "Title", "Text", 0);
        fireAlarm(shadowOf(alarms).getNextScheduledAlarm());
        // Reschedules id 7 while its first notification is still shown, so cancel has both an
        // alarm and a notification to remove.
        plugin.sendNotification(7, "ticker", "Again", "Text", 60);

        plugin.cancelNotification(7);

        // One cancel call must clear the pending alarm and the shown notification together.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertNull(shadowOf(notifications).getNotification(7));
    }
}
