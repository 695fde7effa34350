/*
 * Runs as a sticky background service that watches three Realtime Database paths built from
 * preference values and posts notifications when they change. onStartCommand attaches the message,
 * primary and support watchers. The message and primary watchers drop their first delivery ever.
 * After that, each non-empty state reads a name once and notifies only if the state differs from
 * the last one stored. Support changes are compared with their own stored state and notify
 * directly.
 */
package com.zalbezo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseBackgroundService extends Service {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    private ValueEventListener message_listener;
    /**
     * Returned from onBind. Through LocalBinder a client bound in the same process gets this
     * service object.
     */
    IBinder mBinder = new LocalBinder();

    /**
     * Notification title. showNotification sets it to fixed welcome text when the name is "null",
     * and that title then stays for later notifications.
     */
    String message = "New Message";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are loaded before the watchers are attached, because every path and callback
        // below reads pref or editor.
        pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        editor = pref.edit();

        try{
            getMessageNotification();
            getPrimaryNotification();
            getSupportNotification();
        }catch (Exception e){

        }

        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, with a null intent if none is pending, which attaches the watchers
        // anew.
        return START_STICKY;
    }

    //Listens For Messages From The Support Center
    public void getSupportNotification(){
        // Notifies only when the state differs from support_state and is not "null", the text a
        // missing node yields. This watcher skips no first delivery, so the first real value ever
        // seen notifies.
        message_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String state = String.valueOf(dataSnapshot.getValue());
                if (pref.getString("support_state", "").equals(state) || state.equals("null")){

                }else {
                    editor.putString("support_state", state);
                    editor.commit();
                    supportNotification();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(FirebaseBackgroundService.this, "An Error Occurred!", Toast.LENGTH_SHORT).show();
            }
        };

        ref.child("support_receiver")
                .child("support@youcode_"+pref.getString("user_token", ""))
                .child("state").addValueEventListener(message_listener);
    }

    //Listens For Messages To The Primary Receiver
    public void getPrimaryNotification(){
        // The first delivery ever only sets second_not and is dropped. After that, any non-empty
        // state goes on to getPrimaryName. A missing node arrives as "null", which is not empty
        // and so also passes on.
        message_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String state = String.valueOf(dataSnapshot.getValue());

                //Makes Sure We Don't Trigger Notification When The App Runs For The First Time
                if (!pref.getBoolean("second_not", false)){
                    editor.putBoolean("second_not", true);
                    editor.commit();
                }else {
                    if (!state.equals("")){
                        getPrimaryName(state);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(FirebaseBackgroundService.this, "An Error Occurred!", Toast.LENGTH_SHORT).show();
            }
        };
        ref.child("receive_connections").child(pref.getString("pin", "")).child("state").addValueEventListener(message_listener);
    }

    //Gets Downline Name
    public void getPrimaryName(final String state){
        // state is captured when this listener is created. The name is read once, so a later name
        // change does not re-run the check with an old state.
        message_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String name = String.valueOf(dataSnapshot.getValue());
                if (!state.isEmpty()){
                    primaryLogicTesting(state, name);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(FirebaseBackgroundService.this, "An Error Occurred!", Toast.LENGTH_SHORT).show();
            }
        };
        ref.child("receive_connections").child(pref.getString("pin", "")).child("name").addListenerForSingleValueEvent(message_listener);
    }

    //Gets Principal Recipient
    public void getMessageNotification(){
        // Works like getPrimaryNotification with the first_not flag, but on sent_connections under
        // partner_code and phone_no, and non-empty states go to getName.
        message_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String state = String.valueOf(dataSnapshot.getValue());

                //Makes Sure We Don't Trigger Notification When The App Runs For The First Time
                if (!pref.getBoolean("first_not", false)){
                    editor.putBoolean("first_not", true);
                    editor.commit();
                }else {
                    if (!state.equals("")){
                        getName(state);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(FirebaseBackgroundService.this, "An Error Occurred!", Toast.LENGTH_SHORT).show();
            }
        };
        ref.child("sent_connections").child(pref.getString("partner_code", "")).child(pref.getString("phone_no", "")).child("state").addValueEventListener(message_listener);
    }


    //Gets Principal Name
    public void getName(final String state){
        // Reads the name node beside the watched state once, then passes both values to
        // logicTesting.
        message_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String name = String.valueOf(dataSnapshot.getValue());
                if (!state.isEmpty()){
                    logicTesting(state, name);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(FirebaseBackgroundService.this, "An Error Occurred!", Toast.LENGTH_SHORT).show();
            }
        };
        ref.child("sent_connections").child(pref.getString("partner_code", "")).child(pref.getString("phone_no", "")).child("name").addListenerForSingleValueEvent(message_listener);
    }

    //Notifies only when the message state differs from the stored one
    public void logicTesting(String state, String name){
        // Compares with the persisted state, so restarts and repeated state deliveries do not notify
        // twice for one state. Any different value notifies, including the first one ever seen.
        if (!pref.getString("current_message_state", "").equals(state)){
            editor.putString("current_message_state", state);
            editor.commit();
            showNotification(name, 0);
        }
    }

    //Notifies only when the message state differs from the stored one
    public void primaryLogicTesting(String state, String name){
        // Uses its own key, separate from the message watcher's, so equal states on both paths do
        // not silence each other. If both paths deliver "5", each still notifies once.
        if (!pref.getString("primary_current_message_state", "").equals(state)){
            editor.putString("primary_current_message_state", state);
            editor.commit();
            showNotification(name, 1);
        }
    }


    /*
    * This will be the type being notification, type 0 means its recipient and 1 means downline
    * */
    public void showNotification(String name, int type) {
        Intent intent = new Intent(this, Home.class);
        // Any type other than 0 is treated as the downline case.
        if (type == 0){
            intent.putExtra("principal_chat_view", true);
        }else{
            intent.putExtra("downline_chat_view", true);
        }
        //Fallback text when no name is stored
        if (name.equals("null")){
            message = "Acme Team";
            name = "You're Welcome to Acme!!!";
        }

        // If Home is already in the task, the activities above it are closed and Home comes to the
        // front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once. All posts share request code 0
        // and extras do not tell pending intents apart, so FLAG_CANCEL_CURRENT makes a new one
        // that carries this intent's extras.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.small_icon))
                .setSmallIcon(R.drawable.not_icon)
                .setContentTitle(message)
                .setContentText(name)
                .setColor(180)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification from this service uses id 0, so a message, downline or support
        // notification replaces whichever of them is showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Lets a client bound in the same process call this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public FirebaseBackgroundService getServerInstance() {
            return FirebaseBackgroundService.this;
        }
    }

    //Support Notification
    public void supportNotification() {
        // Built like showNotification but with fixed text and the support_chat_view extra.
        // FLAG_CANCEL_CURRENT again ensures the pending intent for request code 0 carries this
        // extra rather than an earlier one.
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("support_chat_view", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.small_icon))
                .setSmallIcon(R.drawable.not_icon)
                .setContentTitle("Team Acme")
                .setContentText("New Message from Our Support Center!")
                .setColor(180)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
