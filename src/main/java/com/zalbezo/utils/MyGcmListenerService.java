/*
 * Turns incoming push messages into system notifications. onMessageReceived branches on the
 * message's type entry: "news" posts a notification that opens NewsList, and "connection" posts a
 * fixed earnings notice that opens Home. The second case needs non-empty email and code in the
 * facebook_marketing preferences and an icon entry equal to "myicon". Both paths post with
 * notification ID 0, so a new one replaces whichever is showing.
 */
package com.zalbezo.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.NewsList;
import com.zalbezo.thegateconsult.R;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Re-read on every message, so a login or logout saved elsewhere takes effect for the next
		// push.
		pref = getApplicationContext().getSharedPreferences("facebook_marketing", MODE_PRIVATE);
		// The two type checks are independent; a message of any other type posts nothing.
		if(data.getString("type").equals("news")){
			sendNotification(data);
		}

		if(data.getString("type").equals("connection")) {
			String email = pref.getString("email", "");
			String code = pref.getString("code", "");
			// Missing keys default to empty strings, so they block the notification just as blank
			// values do.
			if (!email.equals("") && !code.equals("")) {
				// Any exception inside, such as a missing icon entry, is swallowed and nothing is
				// posted.
				try {

					// The message is only logged; the text shown to the user is fixed below.
					String message = data.getString("message");
					Log.d(TAG, "From: " + from);
					Log.d(TAG, "Message: " + message);
					if (data.getString("icon").equals("myicon")) {
						sendNotification("Earnings", "Yaay! Your earnings has increased", "connection");
					}
				} catch (Exception ignored) {

				}
			}
		}
	}


	/**
	 * Acts only when type is "news": it sets news_notification_activated to false and commits
	 * synchronously.
	 */
	private void saveNewsState(String type, String message){
		if(type.equals("news")){
			editor.putBoolean("news_notification_activated",false);
			editor.commit();
		}
	}

	private void sendNotification(String title, String message, String type) {
		Intent intent = new Intent(this, Home.class);
		// Home receives the extra connection_notification with value con_not.
		intent.putExtra("connection_notification","con_not");
		// If Home is already in the task, the activities above it are finished and it is brought
		// forward instead of stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_ONE_SHOT means the pending intent can be fired only once.
		// FLAG_CANCEL_CURRENT replaces an unopened Home pending intent (a watcher's), whose extras
		// would otherwise stay.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_icon))
				.setSmallIcon(R.drawable.not_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setColor(180)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Same ID as the news path, so an earnings notice replaces a showing news notice and vice
		// versa.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * The bundle's body entry becomes the text; if it is missing, the notification shows only the
	 * title.
	 */
	public void sendNotification(Bundle bundle){
		Intent intent = new Intent(this, NewsList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Unlike the Home intent this one lacks FLAG_CANCEL_CURRENT; its different target class
		// means the two pending intents never match each other despite sharing request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_icon))
				.setSmallIcon(R.drawable.not_icon)
				.setContentTitle("Blogs & Updates")
				.setContentText(bundle.getString("body"))
				.setColor(180)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(pendingIntent);


		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

	}
}
