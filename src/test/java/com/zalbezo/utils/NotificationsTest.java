/*
 * Checks how the app posts or stores a notice: the OneSignal received handler,
 * MyGcmListenerService and AlarmReceiver, plus the screen and adapter that list stored notices.
 * signIn writes the email and code that several of these paths check first. push reaches the
 * handler registered with OneSignal through reflection on the init builder and hands it a payload.
 * gcm builds an intent whose extras are the message and starts the listener service with it.
 * assertPosted expects exactly one notification, with the given title, whose content intent opens
 * the given class.
 */
package com.zalbezo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.zalbezo.AppTestCase;
import com.zalbezo.adapters.NotificationAdapter;
import com.zalbezo.models.not_messages;
import com.zalbezo.thegateconsult.BusinessPrograms;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.NewsList;
import com.zalbezo.thegateconsult.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void signIn(String email, String code) {
        prefs().edit().putString("email", email).putString("code", code).commit();
    }

    /** What the app registered with OneSignal at start, handed a received push. */
    private static void push(JSONObject data) throws Exception {
        Field handler = OneSignal.Builder.class.getDeclaredField("mNotificationReceivedHandler");
        // setAccessible is needed because the field is private, and the test relies on that exact
        // field name.
        handler.setAccessible(true);
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        // additionalData carries the name and message that get stored; passing null stands for a
        // push with no data.
        notification.payload.additionalData = data;
        ((OneSignal.NotificationReceivedHandler) handler.get(OneSignal.getCurrentOrNewInitBuilder()))
                .notificationReceived(notification);
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertPosted(String title, Class<?> opens) {
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(opens.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void gcm(String... keysAndValues) {
        // Every extra, "from" included, ends up in the Bundle that the listener's base class hands
        // to onMessageReceived.
        Intent intent = new Intent(app(), MyGcmListenerService.class).putExtra("from", "123");
        // Arguments are read in pairs, key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushIsStoredOnlyForASignedInUserAndWithData() throws Exception {
        JSONObject data = new JSONObject().put("icon", "").put("name", "Bola").put("message", "joined");
        push(data);
        signIn("ada@example.com", "");
        push(data);
        signIn("ada@example.com", "YC7");
        push(null);
        // Three pushes store nothing: the first with no one signed in, the second with an email
        // but an empty code, the third with null data while signed in as YC7.
        assertEquals(0, new LocalDB(app()).getNotification().size());
        push(data);
        List<not_messages> saved = new LocalDB(app()).getNotification();
        // Only the fourth push, signed in with a code and carrying data, is stored.
        assertEquals(1, saved.size());
        assertEquals("Bola", saved.get(0).getName());
        assertEquals("joined", saved.get(0).getMessage());
    }

    @Test
    public void notificationScreenListsStoredOnesAndReturnsHome() {
        // The time is saved as a millisecond string five minutes in the past, which the row
        // renders as '5 minutes ago'.
        new LocalDB(app()).saveNotification("", "Bola", String.valueOf(System.currentTimeMillis() - 5 * 60000), "joined");
        com.zalbezo.thegateconsult.Notification screen =
                Robolectric.buildActivity(com.zalbezo.thegateconsult.Notification.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_list);
        View row = list.getChildAt(0);
        assertEquals("Bola", ((TextView) row.findViewById(R.id.notUser)).getText().toString());
        assertEquals("joined", ((TextView) row.findViewById(R.id.notMessage)).getText().toString());
        assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.notTime)).getText().toString());
        // left_layout acts as back: clicking it starts Home.
        screen.findViewById(R.id.left_layout).performClick();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a recycled row whose notification has no icon shows the layout's image, not the last icon
        String now = String.valueOf(System.currentTimeMillis());
        RecyclerView.Adapter adapter = new NotificationAdapter(screen, Arrays.asList(
                new not_messages("http://127.0.0.1:9/bola.png", "Bola", now, "joined"), new not_messages("", "Chidi", now, "joined")));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // The same holder is bound first to Bola and then to Chidi, as a recycled row would be,
        // and idle lets pending image work finish before the view is checked.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        idle();
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.notAvater);
        assertNull(avatar.getTag());
        assertEquals(screen.getColor(android.R.color.darker_gray), ((ColorDrawable) avatar.getDrawable()).getColor());
    }

    @Test
    public void newsPushPostsBlogsAndUpdates() {
        // A news push needs no sign-in, and its body becomes the notification text.
        gcm("type", "news", "body", "A new post");
        assertPosted("Blogs & Updates", NewsList.class);
        assertEquals("A new post", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void connectionPushPostsEarningsForASignedInUserOverAnUnopenedWatcherNotification() {
        signIn("ada@example.com", "YC7");
        prefs().edit().putString("user_token", "T1").putString("support_state", "1").commit();
        Robolectric.buildService(FirebaseBackgroundService.class).create().startCommand(0, 1);
        seed("support_receiver/support@youcode_T1/state", "2");
        // The watcher has posted one notification, not opened, before the connection push arrives.
        assertEquals(1, posted().size());
        gcm("type", "connection", "icon", "myicon", "message", "Bola joined");
        // assertPosted's count of one shows that the Earnings notification replaced the watcher's
        // instead of adding a second.
        assertPosted("Earnings", Home.class);
        // The Home intent carries con_not under connection_notification.
        assertEquals("con_not", shadowOf(posted().get(0).contentIntent).getSavedIntent()
                .getStringExtra("connection_notification"));
    }

    @Test
    public void connectionPushPostsNothingSignedOutOrWithAnotherIcon() {
        gcm("type", "connection", "icon", "myicon", "message", "Bola joined");
        signIn("ada@example.com", "YC7");
        gcm("type", "connection", "icon", "other", "message", "Bola joined");
        // The first push is refused because no one is signed in, and the second because its icon
        // is other, not myicon.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void dailyReminderPostsBusinessProgramsOnlyWhenSignedIn() {
        // the intent ModifiedSignup.setUpAlarm schedules
        Intent alarm = new Intent(app(), AlarmReceiver.class);
        app().sendBroadcast(alarm);
        // idle lets the queued broadcast reach AlarmReceiver before posted is read.
        idle();
        assertTrue(posted().isEmpty());
        // Only an email is stored, with no code, and that alone is enough for the reminder to
        // post.
        prefs().edit().putString("email", "ada@example.com").commit();
        app().sendBroadcast(alarm);
        idle();
        assertPosted("Business Programs", BusinessPrograms.class);
    }
}
