/*
 * Posts a "Business Programs" notification each time its broadcast arrives, but only while a
 * non-empty email is stored in the shared preferences. Tapping the notification opens
 * BusinessPrograms. If that activity is already in the task, the activities above it are cleared
 * first.
 */
package com.zalbezo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalbezo.thegateconsult.BusinessPrograms;
import com.zalbezo.thegateconsult.R;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        pref = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        if (!pref.getString("email", "").equals("")) {
            showNotification(context);
        }
    }


    public void showNotification(Context context) {
        Intent intent = new Intent(context, BusinessPrograms.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The default notification sound is set explicitly, and DEFAULT_ALL below also asks for
        // the default sound, vibration and lights.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.small_icon))
                .setSmallIcon(R.drawable.not_icon)
                .setContentTitle("Business Programs")
                .setContentText("Your next Program is up, Click to launch")
                .setColor(180)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is also the id FirebaseBackgroundService uses, so a post from either replaces a
        // notification of this app with id 0 that is still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
