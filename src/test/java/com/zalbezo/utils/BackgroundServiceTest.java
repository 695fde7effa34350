/*
 * Checks FirebaseBackgroundService, which watches database paths built from stored preferences and
 * posts a notification that opens Home when a watched state changes. startService creates the
 * service, delivers one start command and idles. Each test then seeds values and reads
 * notifications through the notification manager's shadow. shown turns notification 0 into
 * 'title|text|' followed by three flags from its Home intent, for support, principal and downline
 * chat view in that order, so one string covers the title, the text and which chat view is
 * flagged.
 */
package com.zalbezo.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void startService() {
        Robolectric.buildService(FirebaseBackgroundService.class).create().startCommand(0, 1);
        idle();
    }

    private String shown() {
        // Every post is expected under id 0, replacing the one before, so this reads the latest
        // notification.
        Notification n = notes.getNotification(0);
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), i.getComponent().getClassName());
        // The three booleans join with no separator, so a notification with only support set gives
        // 'truefalsefalse'.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|"
                + i.getBooleanExtra("support_chat_view", false) + i.getBooleanExtra("principal_chat_view", false)
                + i.getBooleanExtra("downline_chat_view", false);
    }

    @Test
    public void homeStartsAndBindsTheWatcher() {
        // Creating Home must both start the service and bind to it: one started service and one
        // bound connection.
        Robolectric.buildActivity(Home.class).setup();
        assertEquals(FirebaseBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void newSupportStatePostsTheSupportNotification() {
        prefs().edit().putString("user_token", "T1").putString("support_state", "1").commit();
        // The stored support_state equals this seeded 1, so starting the service posts nothing and
        // only the change to 2 posts. In the chat test no support_state is stored, and a first
        // state of 1 does post.
        seed("support_receiver/support@youcode_T1/state", "1");
        startService();
        assertEquals(0, notes.size());
        seed("support_receiver/support@youcode_T1/state", "2");
        assertEquals("Team Acme|New Message from Our Support Center!|truefalsefalse", shown());
    }

    @Test
    public void changedChatStatesPostChatNotificationsAfterTheFirstDelivery() {
        // The watched paths come from these values: sent_connections/P1/080 from partner_code and
        // phone_no, and receive_connections/N1 from pin.
        prefs().edit().putString("partner_code", "P1").putString("phone_no", "080").putString("pin", "N1").putString("user_token", "T1").commit();
        seed("sent_connections/P1/080", map("state", "s1", "name", "Ada"));
        startService();
        // The sent path already held s1 at start, and that first delivery posts nothing.
        assertEquals(0, notes.size());
        seed("sent_connections/P1/080/state", "s2");
        // A changed sent state posts 'New Message', with the stored name as text and the principal
        // flag set.
        assertEquals("New Message|Ada|falsetruefalse", shown());
        seed("receive_connections/N1/state", "r1");
        // The receive path had no name yet, and its first state posts a welcome line. Once name Bo
        // is written, the next state change shows Bo instead.
        assertEquals("Acme Team|You're Welcome to Acme!!!|falsefalsetrue", shown());
        seed("receive_connections/N1/name", "Bo");
        seed("receive_connections/N1/state", "r2");
        assertEquals("Acme Team|Bo|falsefalsetrue", shown());
        seed("support_receiver/support@youcode_T1/state", "1");
        assertEquals("Team Acme|New Message from Our Support Center!|truefalsefalse", shown());
    }

    @Test
    public void aNameChangeAfterSeveralStatesPostsNothing() {
        prefs().edit().putString("partner_code", "P1").putString("phone_no", "080").putString("pin", "N1").commit();
        seed("sent_connections/P1/080", map("state", "s1", "name", "Ada"));
        seed("receive_connections/N1", map("state", "r1", "name", "Bo"));
        startService();
        for (String s : new String[] {"2", "3"}) {
            seed("sent_connections/P1/080/state", "s" + s);
            // Both paths change twice, and the last write is to the receive path, so the
            // notification read afterwards carries Bo and the downline flag.
            seed("receive_connections/N1/state", "r" + s);
        }
        assertEquals("New Message|Bo|falsefalsetrue", shown());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        seed("sent_connections/P1/080/name", "Ade");
        seed("receive_connections/N1/name", "Bola");
        // Writes to name alone, with no state change, must post nothing on either path.
        assertEquals(0, notes.size());
    }
}
