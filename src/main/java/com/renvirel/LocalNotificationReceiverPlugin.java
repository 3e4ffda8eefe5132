/*
 * Handles the alarm broadcast scheduled by LocalNotificationPlugin and posts a notification,
 * unless the app's own process is in the foreground. The notification uses the intent's ticker,
 * title and text and the app icon as both small and large icon. Tapping it opens the app's launch
 * activity and removes the notification.
 */
package com.renvirel;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

public class LocalNotificationReceiverPlugin extends BroadcastReceiver{

	@Override
    public void onReceive(Context context, Intent intent) {
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		
		List<RunningAppProcessInfo> process = am.getRunningAppProcesses();		
		boolean isRunning  = false;
		for(RunningAppProcessInfo info :process){
			  // Only a process named exactly as the package with foreground importance suppresses
			  // the notification; a background process does not.
			  if (info.processName.equals(context.getPackageName()) && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				  isRunning = true;
				  break;
			  }
		}

		if(isRunning){
			Log.i("Unity", "[LocalNotificationReceiverPlugin:onReceive] Cancel(app exist)");
			return;
		}

		Log.i("Unity", "[LocalNotificationReceiverPlugin:onReceive] Start");

		// common setting 
        String ticker = intent.getStringExtra("TICKER");
        String title = intent.getStringExtra("TITLE");
        String text = intent.getStringExtra("TEXT");
        // Defaults to 0 when the intent has no ID extra.
        int notiId = intent.getIntExtra("ID", 0);
        
        // set action when click the icon
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Using notiId as the request code gives each notification its own PendingIntent.
        // FLAG_CANCEL_CURRENT discards an earlier one with the same code before creating this one.
        PendingIntent pendingintent = PendingIntent.getActivity(context, notiId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);        

        // set default icon
        
        ApplicationInfo appInfo = null; 
        try {
        	appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
        	// If the application info cannot be read, no notification is shown.
        	return;
        }
        
        int iconId = appInfo.icon;
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        
        // display notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        		
		builder.setContentIntent(pendingintent);		
		builder.setTicker(ticker);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(iconBitmap);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        	        	
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the scheduled id, so cancelNotification with that id removes it.
        nm.notify(notiId, builder.build());

       Log.i("Unity", "[LocalNotificationReceiverPlugin:onReceive] End");
    }
}
