/*
 * Schedules and cancels local notifications for the current Unity activity through AlarmManager.
 * sendNotification puts the text in an intent aimed at LocalNotificationReceiverPlugin and sets a
 * wake-up alarm delayTime seconds ahead. The receiver shows the notification when the alarm fires.
 * The id serves as both the PendingIntent request code and the notification id, so
 * cancelNotification with the same id reaches both the pending alarm and a shown notification.
 */
package com.renvirel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationPlugin {
    public void sendNotification(int id, String ticker, String title, String contentText, int delayTime) {
    	Log.i("Unity", "[LocalNotificationPlugin.java:sendNotification] Start");
    	
        final Activity activity = UnityPlayer.currentActivity; 
        final Context context = activity.getApplicationContext();

        Intent intent = new Intent(context, LocalNotificationReceiverPlugin.class);
        intent.putExtra("ID", id);
        intent.putExtra("TICKER", ticker);
        intent.putExtra("TITLE", title);
        intent.putExtra("TEXT", contentText);

        Calendar dataCalendar = Calendar.getInstance();
        dataCalendar.setTimeInMillis(System.currentTimeMillis());
        
        // delayTime is given in seconds
        dataCalendar.add(Calendar.SECOND, delayTime);
        
        // With FLAG_UPDATE_CURRENT, a second call with the same id replaces the extras of the
        // existing PendingIntent, and alarm.set then replaces its earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
        alarm.set(AlarmManager.RTC_WAKEUP, dataCalendar.getTimeInMillis(), sender);
        
        Log.i("Unity", "[LocalNotificationPlugin.java:sendNotification] End");
    }

    
    public void cancelNotification(int id){
		Log.i("Unity", "[LocalNotificationPlugin.java:cancelNotification] Start");

    	final Activity activity = UnityPlayer.currentActivity; 
        final Context context = activity.getApplicationContext();
        
        Intent intent = new Intent(context, LocalNotificationReceiverPlugin.class);        
        // PendingIntent matching ignores extras, so this intent without extras matches the one
        // built by sendNotification for the same id.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 알람 취소
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        
		// cancel the notification
        NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);

        Log.i("Unity", "[LocalNotificationPlugin.java:cancelNotification] Endt");
    }
}
