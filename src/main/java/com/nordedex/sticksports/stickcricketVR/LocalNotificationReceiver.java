package com.nordedex.sticksports.stickcricketVR;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import org.komamitsu.android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = "LocalNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v(TAG, "onReceive");
		// sending notification with local push

		// Send Notification when application is in background
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("AppStatus",
				Context.MODE_PRIVATE);
		// Defaults to true when the flag was never written, so no notification is shown until
		// AppActivity has stored a background state.
		boolean bIsAppInForeground = prefs.getBoolean(AppActivity.KEY_IS_APP_IN_FOREGROUND, true);

		Log.v(TAG, "is app in Foreground = " + bIsAppInForeground);

		if (bIsAppInForeground == false) {
			// Assumes the broadcast carries extras; with none, getExtras() returns null and this
			// line throws.
			String notificationTag = intent.getExtras().getString("notification_id");
			String notificationBody = intent.getExtras().getString("message");

			/**
			 * Intent that will be called when user clicks on the generated
			 * notification
			 */
			Intent resultIntent = new Intent(context, AppActivity.class);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.putExtra("notification_id", notificationTag);

			// Extras do not make PendingIntents distinct, so the request code is the notification's
			// own id (the count below); each notification keeps its notification_id.
			PendingIntent pIntent = PendingIntent.getActivity(context,
					prefs.getInt("Notification_Count", 0), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(context.getString(R.string.app_name));
			mBuilder.setContentText(notificationBody);
			mBuilder.setSmallIcon(R.mipmap.ic_launcher);
			mBuilder.setLargeIcon(b);
			mBuilder.setTicker(notificationBody);
			
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setContentIntent(pIntent);

			/**
			 * Sending the notification to system. The first argument ensures
			 * that each notification is having a unique id. If two notification
			 * shares same notification id, then last notification replaces the
			 * first notification
			 */
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A persisted counter gives each notification a new id, so none replaces another. It
			// is incremented after notify and saved asynchronously with apply().
			int dwnotificationCount = prefs.getInt("Notification_Count", 0);
			notificationManager.notify(dwnotificationCount, mBuilder.build());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("Notification_Count", ++dwnotificationCount);
			editor.apply();
		} else {
			Log.v(TAG, "App is in foreground");
		}
	}
}
