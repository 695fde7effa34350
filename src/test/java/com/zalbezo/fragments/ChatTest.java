/*
 * Tests Home's chat screens against the in-memory database under Robolectric. Each test seeds
 * messages under a path, opens Home with signed-in preferences, and types and sends through the
 * fragment's button. It then checks the written entry, the flag paths set alongside it, the toast,
 * the shown bubbles, and that closing Home leaves no listener at the path. The helpers share two
 * fields: home, set by open and used by leave, and before, set by send and checked by assertNow.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestCase {
    /**
     * A fixed stamp for seeded messages, so only sent messages are checked against the clock.
     */
    private static final String TIME = "1500000000000";
    private long before;
    private ActivityController<Home> home;

    /** Starts Home as a signed-in user, taps a menu button (if any) and returns the fragment then in the frame. */
    private Fragment open(String extra, int button) {
        // The tests expect user_token T1 in the support thread path, pin P9 in the downline path
        // and partner_code Q1 in the upline path.
        prefs().edit().putString("name", "Ada").putString("email", "me@example.com").putString("code", "Y2")
                .putString("pin", "P9").putString("partner_code", "Q1").putString("user_token", "T1")
                .putString("phone_no", "0801").putString("thumbnail", "").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Home.class);
        // With an extra, Home opens straight on a chat screen; a button of 0 means no menu tap.
        if (extra != null) i.putExtra(extra, true);
        home = Robolectric.buildActivity(Home.class, i).setup();
        if (button != 0) home.get().findViewById(button).performClick();
        // 300 ms of looper time lets the fragment transaction and the first database events run
        // before the frame is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return home.get().getFragmentManager().findFragmentById(R.id.frame);
    }

    /** Closes Home and checks its screen let go of every lasting listener at path. */
    private void leave(String path) {
        home.pause().stop().destroy();
        idle();
        assertEquals(0, listeners(path));
    }

    /** Binds one row holder to entry first, then (as on recycling) to entry then, and gives its view. */
    static View rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(first));
        // Binding the same holder twice checks that the second bind undoes what the first one set,
        // such as a shown image or container.
        a.bindViewHolder(h, first);
        a.bindViewHolder(h, then);
        return h.itemView;
    }

    private void send(Fragment f, int edit, int button, String text) {
        ((EditText) f.getView().findViewById(edit)).setText(text);
        // Taken just before the click, so the stored time must fall between it and the clock
        // reading in assertNow.
        before = System.currentTimeMillis();
        f.getView().findViewById(button).performClick();
        idle();
    }

    /** Each row's shown bubble: "R:" own message on the right, "L:" another's on the left. */
    private static List<String> bubbles(RecyclerView list) {
        // Called only to lay the list out, so it has children to read.
        rows(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.right_container).getVisibility() == View.VISIBLE)
                out.add("R:" + ((TextView) row.findViewById(R.id.right_message)).getText());
            if (row.findViewById(R.id.left_container).getVisibility() == View.VISIBLE)
                out.add("L:" + ((TextView) row.findViewById(R.id.left_message)).getText());
        }
        return out;
    }

    /** Adds a message under a pushed key, as the app's own writes do. */
    private static void post(String path, Map<String, Object> value) {
        db(path).push().setValue(value);
        idle();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> entries(String path) {
        // read gives the path's children as a map keyed by push id; its values are the message
        // maps.
        return new ArrayList<>(((Map<String, Map<String, Object>>) read(path)).values());
    }

    private void assertNow(Object time) {
        // The stored time is a string of epoch milliseconds, such as TIME's "1500000000000".
        long t = Long.parseLong((String) time);
        assertTrue(t >= before && t <= System.currentTimeMillis());
    }

    private static Map<String, Object> message(String email, String message, String tag) {
        Map<String, Object> m = map("name", "Bo", "email", email, "phone", "0803", "thumbnail", "",
                "message", message, "time", TIME);
        // The tag holds the recipient's email; a null tag leaves the key out.
        if (tag != null) m.put("tag", tag);
        return m;
    }

    @Test
    public void chatRoomListsTheBlogAndSendsSignedMessages() {
        post("blog", map("user", "Bo", "message", "hello all", "time", TIME, "website", "", "blogImage", "", "thumbnail", ""));
        FragmentBlog f = (FragmentBlog) open(null, R.id.btnBlog);
        // A further 2.1 s of looper time lets delayed blog work run before the list is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.blogList);
        assertTrue(rows(list).get(0).containsAll(List.of("Bo", "hello all")));
        send(f, R.id.editMessage, R.id.btnSendMessage, "hi Bo");
        assertTrue(ShadowToast.showedToast("Message successfully sent"));
        // Index 1 is the message sent after the seeded one.
        Map<String, Object> sent = entries("blog").get(1);
        assertEquals("hi Bo", sent.get("message"));
        assertEquals("Ada", sent.get("user"));
        assertEquals("Y2", sent.get("code"));
        assertNow(sent.get("time"));
        assertEquals("", ((EditText) f.getView().findViewById(R.id.editMessage)).getText().toString());
        assertTrue(rows(list).get(1).contains("hi Bo"));
        // This entry has an image URL, but the holder is rebound to entry 0, so its image and type
        // views must be hidden again.
        post("blog", map("user", "Cy", "message", "ad", "time", TIME, "website", "", "blogImage", "https://img.example/a.png", "thumbnail", ""));
        View row = rebound(list, 2, 0);
        assertEquals(View.GONE, row.findViewById(R.id.blogImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.blogType).getVisibility());
        leave("blog");
    }

    @Test
    public void supportSendsToTheUsersThreadThenRaisesBothFlags() {
        post("Support/support@youcode_T1", message("help@example.com", "How can we help?", null));
        // The btnLogOut button leads to the support fragment, as the cast shows.
        FragmentSupport f = (FragmentSupport) open(null, R.id.btnLogOut);
        send(f, R.id.supportMessage, R.id.supportSend, "my issue");
        Map<String, Object> sent = entries("Support/support@youcode_T1").get(1);
        assertEquals("my issue", sent.get("message"));
        assertEquals("me@example.com", sent.get("email"));
        // Sending raises two flags: the thread's notification state, as the string "true", and
        // support_send_not's state, as the send time.
        assertEquals("true", read("support_notification/support@youcode_T1/state"));
        assertNow(read("support_send_not/state"));
        assertTrue(ShadowToast.showedToast("sent!"));
        // The seeded message from another email shows on the left; the user's own message shows on
        // the right.
        assertEquals(List.of("L:How can we help?", "R:my issue"),
                bubbles((RecyclerView) f.getView().findViewById(R.id.supportList)));
        leave("Support/support@youcode_T1");
    }

    @Test
    public void principalChatWarnsWhenEmptyAndSendsTaggedToThePartner() {
        Fragment_UplineChat f = (Fragment_UplineChat) open("principal_chat_view", 0);
        // Opening with no messages shows a SweetAlert titled Principal Chat.
        assertEquals("Principal Chat", ((TextView) latestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
        post("upline_chat_new/Q1", message("pa@example.com", "welcome", "me@example.com"));
        // The message tagged for another user must not show, since bubbles lists only welcome and
        // thanks.
        post("upline_chat_new/Q1", message("pa@example.com", "for another", "bo@example.com"));
        send(f, R.id.editDownline, R.id.btnDownline, "thanks");
        Map<String, Object> sent = entries("upline_chat_new/Q1").get(2);
        assertEquals("thanks", sent.get("message"));
        assertEquals("me@example.com", sent.get("tag"));
        assertNow(read("receive_connections/Q1/state"));
        assertEquals("Ada", read("receive_connections/Q1/name"));
        assertTrue(ShadowToast.showedToast("Sent!"));
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.uplineList);
        assertEquals(List.of("L:welcome", "R:thanks"), bubbles(list));
        // Row 0 shows a left bubble; rebinding to row 1, the user's own message, must hide the
        // left container.
        View row = rebound(list, 0, 1);
        assertEquals(View.GONE, row.findViewById(R.id.left_container).getVisibility());
        assertEquals(3, listeners("upline_chat_new/Q1")); // the screen's and its one list's two
        leave("upline_chat_new/Q1");
    }

    @Test
    public void downlineChatRepliesToTheTappedMessage() {
        Fragment_DownlineChat f = (Fragment_DownlineChat) open("downline_chat_view", 0);
        assertEquals("Principal Chat", ((TextView) latestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
        post("upline_chat_new/P9", message("bo@example.com", "hi principal", null));
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.downlineList);
        assertEquals(List.of("L:hi principal"), bubbles(list));
        View input = f.getView().findViewById(R.id.text_container);
        // Tapping the other user's bubble shows the reply input and, as the sent tag shows, makes
        // that sender the recipient.
        list.getChildAt(0).findViewById(R.id.left_container).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        send(f, R.id.editDownline, R.id.btnDownline, "hello Bo");
        Map<String, Object> sent = entries("upline_chat_new/P9").get(1);
        assertEquals("hello Bo", sent.get("message"));
        assertEquals("bo@example.com", sent.get("tag"));
        // The flag path is keyed by the tapped message's phone, 0803 from message().
        assertNow(read("sent_connections/P9/0803/state"));
        assertEquals("Ada", read("sent_connections/P9/0803/name"));
        // The input hides again once the reply is sent.
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(List.of("L:hi principal", "R:hello Bo"), bubbles(list));
        assertEquals(3, listeners("upline_chat_new/P9"));
        leave("upline_chat_new/P9");
    }
}
