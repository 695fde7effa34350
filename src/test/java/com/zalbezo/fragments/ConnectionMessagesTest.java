/*
 * Tests, against a local ApiServer and the in-memory database, that opening a connection list sets
 * notification_state to "0" for every member under mobile_register/<pin>/<level>. That includes a
 * member added after the screen opened. On the primary list, tapping a row opens a dialog that
 * sends a tagged message and stamps sent_connections. Closing Home must leave no listener at the
 * level path.
 */
package com.zalbezo.fragments;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.ApiTestCase;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionMessagesTest extends ApiTestCase {
    private static final String MEMBERS = "{'users':["
            + "{'user_id':'1','firstname':'Ada','lastname':'Obi','phone_no':'0801','pin':'P100','email':'ada@example.com'},"
            + "{'user_id':'2','firstname':'Bola','lastname':'Ade','phone_no':'0802','ref_pin':'P100','pin':'P200','email':'bola@example.com'}]}";

    private ActivityController<Home> controller;

    private Home open(int menuButton) throws Exception {
        startApi(MEMBERS);
        prefs().edit().putString("user_id", "1").putString("pin", "P100").putString("name", "Ada Obi")
                .putString("email", "ada@example.com").commit();
        controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        home.findViewById(menuButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    private void seedMember(String level, String key, String state) {
        seed("mobile_register/P100/" + level + "/" + key, map("email", key + "@example.com", "you_code", "Y", "notification_state", state));
    }

    private void assertCleared(String level) {
        for (String key : new String[]{"a", "b", "c"})
            assertEquals(key, "0", read("mobile_register/P100/" + level + "/" + key + "/notification_state"));
    }

    @Test
    public void primaryListClearsNotificationsAndMessagesAConnection() throws Exception {
        // a and b are written before the screen opens and c after it, so the clearing must follow
        // live changes, not a single read.
        seedMember("first_level", "a", "1");
        seedMember("first_level", "b", "0");
        Home home = open(R.id.btnConnections);
        seedMember("first_level", "c", "1");
        assertCleared("first_level");

        RecyclerView list = (RecyclerView) home.findViewById(R.id.connectionList);
        waitFor("the rows", () -> list.getAdapter() != null);
        rows(list);
        // rows lays the list out, so child 0 exists to be clicked.
        list.getChildAt(0).findViewById(R.id.primaryContainer).performClick();
        Dialog dialog = latestDialog();
        // The receiver line joins the tapped member's first and last names.
        assertEquals("Receiver:\nBola Ade", ((TextView) dialog.findViewById(R.id.txtReceiver)).getText().toString());
        dialog.findViewById(R.id.btnSend).performClick();
        idle();
        // Send with an empty message leaves the dialog open and writes nothing to upline_chat_new.
        assertTrue(dialog.isShowing());
        assertNull(read("upline_chat_new"));

        ((EditText) dialog.findViewById(R.id.editMessage)).setText("hi Bola");
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.btnSend).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The message is stored under the sender's pin, tagged with the receiver's email and
        // signed with the sender's email.
        Map<String, Object> sent = ChatTest.entries("upline_chat_new/P100").get(0);
        assertEquals("hi Bola", sent.get("message"));
        assertEquals("bola@example.com", sent.get("tag"));
        assertEquals("ada@example.com", sent.get("email"));
        // Keyed by the receiver's phone, 0802, with the send time stored as a string of epoch
        // milliseconds.
        long stamp = Long.parseLong((String) read("sent_connections/P100/0802/state"));
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        assertEquals("Ada Obi", read("sent_connections/P100/0802/name"));
        assertTrue(ShadowToast.showedToast("Sent!"));
        controller.pause().stop().destroy();
        idle();
        // Destroying Home must remove the listener that kept clearing notifications.
        assertEquals(0, listeners("mobile_register/P100/first_level"));
    }

    @Test
    public void secondaryListClearsNotifications() throws Exception {
        seedMember("second_level", "a", "1");
        seedMember("second_level", "b", "0");
        open(R.id.btnWallet);
        seedMember("second_level", "c", "1");
        assertCleared("second_level");
    }
}
