/*
 * Tests the primary and secondary connection lists, fed by a local ApiServer holding three members
 * in a chain: member 1 (pin P100) refers member 2 (P200), who refers member 3 (P400). The tests
 * expect primary connections to be members whose ref_pin is the user's pin, and secondary ones to
 * be one step further. So member 1 sees member 2 as primary and member 3 as secondary. Member 3
 * has no primary and member 2 no secondary, and each of those cases shows an Oops alert. Two more
 * tests check that an answer arriving after Home is gone shows nothing, and that recycled rows
 * reset their avatar.
 */
package com.zalbezo.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalbezo.ApiTestCase;
import com.zalbezo.adapters.primaryConnectionAdapter;
import com.zalbezo.adapters.secondaryConnectionAdapter;
import com.zalbezo.models.connectionModel;
import com.zalbezo.models.secondaryConnectionModel;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.AppSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionListsTest extends ApiTestCase {
    private static final String MEMBERS = "{'users':["
            + "{'user_id':'1','firstname':'Ada','lastname':'Obi','phone_no':'0801','pin':'P100'},"
            + "{'user_id':'2','firstname':'Bola','lastname':'Ade','phone_no':'0802','ref_pin':'P100','pin':'P200'},"
            + "{'user_id':'3','firstname':'Dayo','lastname':'Bello','phone_no':'0804','ref_pin':'P200','pin':'P400'}]}";

    /**
     * startApi runs first so the base URL is set before Home sends requests; the stored user_id
     * and pin pick which member is signed in.
     */
    private RecyclerView open(String userId, String pin, int menuButton) throws Exception {
        startApi(MEMBERS);
        prefs().edit().putString("user_id", userId).putString("pin", pin).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(menuButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return (RecyclerView) home.findViewById(R.id.connectionList);
    }

    @Test
    public void primaryConnectionsListNameAndPhone() throws Exception {
        RecyclerView list = open("1", "P100", R.id.btnConnections);
        // Waits for the adapter, which these tests take as the sign that the answer arrived.
        waitFor("the rows", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Bola Ade", "0802"), rows(list).get(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noPrimaryConnectionShowsOops() throws Exception {
        open("3", "P400", R.id.btnConnections);
        waitFor("the dialog", () -> alertText().equals("We're Sorry, You do not have any Primary Connection"));
        assertEquals("Oops", dialogText(cn.pedant.SweetAlert.R.id.title_text));
    }

    @Test
    public void primaryAnswerAfterLeavingIsDropped() throws Exception {
        // This server is never called; stopApi after the test still clears the base-URL property
        // that this test overrides.
        startApi(MEMBERS); // for its clean-up of the base URL
        // A raw socket plays the server, so the list request can be held until Home is destroyed.
        try (ServerSocket late = new ServerSocket(0)) { // answers the list only once the screen is gone
            // accept throws after 15 s instead of hanging when no request comes.
            late.setSoTimeout(15000);
            System.setProperty(AppSingleton.BASE_URL_PROPERTY, "http://127.0.0.1:" + late.getLocalPort());
            prefs().edit().putString("user_id", "3").putString("pin", "P400").commit();
            ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
            home.get().findViewById(R.id.btnConnections).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            // Other requests are answered at once; the loop ends after the request whose first
            // line names get_primary_connections.
            for (boolean list = false; !list; ) {
                try (Socket call = late.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(call.getInputStream()));
                    list = in.readLine().contains("get_primary_connections");
                    while (!in.readLine().isEmpty()) ;
                    // Home is destroyed before the list request gets its answer, the empty array
                    // [], which would otherwise raise the no-connection alert.
                    if (list) home.pause().stop().destroy();
                    call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n[]".getBytes());
                }
            }
        }
        // Half a second of wall time lets Volley deliver the answer, and idle then runs that
        // delivery; an empty alertText means no dialog was shown.
        Thread.sleep(500);
        idle();
        assertEquals("", alertText());
    }

    @Test
    public void secondaryConnectionsListTheirConnections() throws Exception {
        RecyclerView list = open("1", "P100", R.id.btnWallet);
        waitFor("the rows", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Dayo Bello", "0804"), rows(list).get(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void recycledConnectionRowsWithoutThumbnailShowTheDefaultAvatar() throws Exception {
        RecyclerView list = open("1", "P100", R.id.btnWallet);
        Activity home = (Activity) list.getContext();
        // Port 9 on loopback, which the helper's comment treats as a picture that fails to load.
        String pic = "http://127.0.0.1:9/dayo.png";
        View row = bindTwice(new secondaryConnectionAdapter(home, Arrays.asList(
                new secondaryConnectionModel("Dayo Bello", "0804", pic), new secondaryConnectionModel("Eke Udo", "0805", ""))), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.connectionProgressBar).getVisibility());
        bindTwice(new primaryConnectionAdapter(home, Arrays.asList(
                new connectionModel("Bola Ade", "0802", pic, "b@example.com"), new connectionModel("Chidi Eze", "0803", "", "c@example.com"))), list);
    }

    /** Binds one holder to row 0 (a picture that fails to load), then to row 1 (no picture). */
    private static View bindTwice(RecyclerView.Adapter adapter, RecyclerView parent) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        View spinner = holder.itemView.findViewById(R.id.connectionProgressBar);
        // A null spinner covers a row layout without one; otherwise the test waits until the
        // failed load hides it.
        waitFor("the failed picture", () -> spinner == null || spinner.getVisibility() == View.GONE);
        adapter.bindViewHolder(holder, 1);
        idle();
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.connectionAvater);
        // After rebinding to the row with no picture, the tag must be cleared and the drawable
        // must be plain dark grey, not the earlier row's picture.
        assertNull(avatar.getTag());
        assertEquals(parent.getContext().getColor(android.R.color.darker_gray), ((ColorDrawable) avatar.getDrawable()).getColor());
        return holder.itemView;
    }

    @Test
    public void noSecondaryConnectionShowsOops() throws Exception {
        open("2", "P200", R.id.btnWallet);
        waitFor("the dialog", () -> alertText().equals("We're Sorry, You do not have any Secondary Connection"));
        assertEquals("Oops", dialogText(cn.pedant.SweetAlert.R.id.title_text));
    }
}
