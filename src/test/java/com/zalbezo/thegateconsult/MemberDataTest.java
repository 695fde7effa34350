/*
 * Checks the screens that read the member's figures from a local REST fixture: home's earnings and
 * encashment history, the welcome page and timeline connection lists, and the profile and password
 * settings, including how they behave when the server fails. Before each test the fixture is
 * started with the members JSON, and preferences are filled as the member with user id 1 and pin
 * P100. Responses arrive on other threads, so assertions poll with waitFor and waitForText.
 * Failure cases point the base URL system property elsewhere before acting.
 */
package com.zalbezo.thegateconsult;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.ApiTestCase;
import com.zalbezo.adapters.primaryPictureAdapter;
import com.zalbezo.adapters.secondaryPictureAdapter;
import com.zalbezo.fragments.FragmentEarnings;
import com.zalbezo.fragments.Fragment_History;
import com.zalbezo.models.primaryPictureModel;
import com.zalbezo.models.secondaryPictureModel;
import com.zalbezo.utils.AppSingleton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show the member's data from the REST servers. */
public class MemberDataTest extends ApiTestCase {
    /**
     * The signed-in member has two primary earnings of 2000, one secondary earning of 500.505 and
     * two encashments; the earning for user 2 must be ignored. The two members whose ref_pin is
     * P100 give the primary rows, and the member whose ref_pin is P200 gives the secondary row.
     */
    static final String MEMBERS = "{'users':["
            + "{'user_id':'1','email':'ada@example.com','phone_no':'0801','password':'old','firstname':'Ada','lastname':'Obi',"
            + "'pin':'P100','thumbnail':'http://127.0.0.1:9/ada.png'},"
            + "{'user_id':'2','email':'bola@example.com','phone_no':'0802','firstname':'Bola','lastname':'Ade','ref_pin':'P100','pin':'P200'},"
            + "{'user_id':'3','email':'chidi@example.com','phone_no':'0803','firstname':'Chidi','lastname':'Eze','ref_pin':'P100','pin':'P300'},"
            + "{'user_id':'4','email':'dayo@example.com','phone_no':'0804','firstname':'Dayo','lastname':'Bello','ref_pin':'P200','pin':'P400'}],"
            + "'earnings':[{'user_id':'1','type':'Pri','amount':'2000'},{'user_id':'1','type':'Pri','amount':'2000'},"
            + "{'user_id':'1','type':'Sec','amount':'500.505'},{'user_id':'2','type':'Pri','amount':'90'}],"
            + "'encashments':[{'user_id':'1','amount':'1500','date':'2026-11-30','status':'Paid'},"
            + "{'user_id':'1','amount':'1000','date':'2026-12-10','status':'Pending'}]}";

    /**
     * Runs before every test, so each screen starts against the same fixture and the same
     * signed-in member.
     */
    @Before
    public void signIn() throws Exception {
        startApi(MEMBERS);
        prefs().edit().putString("user_id", "1").putString("pin", "P100").putString("first_name", "Ada")
                .putString("last_name", "Obi").putString("phone_no", "0801").putString("email", "ada@example.com").commit();
    }

    private static Fragment frame(Home home) {
        return home.getFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void homeShowsEarningsThenTheHistoryAndBack() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Loading home stores the fixture's avatar URL in preferences, and the test waits for that
        // first.
        waitFor("the avatar", () -> prefs().getString("thumbnail", "").equals("http://127.0.0.1:9/ada.png"));
        // Primary earnings are 2000 + 2000 = 4000. The secondary 500.505 is shown rounded to
        // 500.51.
        waitForText((TextView) home.findViewById(R.id.primaryEarnings), "₦4,000.00");
        waitForText((TextView) home.findViewById(R.id.secondaryEarnings), "₦500.51");
        // The fixture's figures give this balance as total earnings less both encashments:
        // 4500.505 − 2500 = 2000.505, shown as 2,000.51.
        waitForText((TextView) home.findViewById(R.id.balance), "₦2,000.51");

        home.findViewById(R.id.btnHistory).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(frame(home) instanceof Fragment_History);
        RecyclerView history = (RecyclerView) home.findViewById(R.id.history_list);
        waitFor("the history", () -> history.getAdapter() != null);
        // Each history row is amount, date and status, in fixture order, with amounts in the same
        // currency format.
        assertEquals(Arrays.asList(Arrays.asList("₦1,500.00", "2026-11-30", "Paid"), Arrays.asList("₦1,000.00", "2026-12-10", "Pending")),
                rows(history));

        home.findViewById(R.id.returnToEarnings).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(frame(home) instanceof FragmentEarnings);
    }

    @Test
    public void historyThatFailsStopsItsSpinnerOnceLeftAndOnScreen() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitForText((TextView) home.findViewById(R.id.balance), "₦2,000.51");
        // a server that drops every connection unanswered, from when the first screen is left
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The ephemeral loopback port completes connections into its backlog, but nothing
            // accepts them yet. Requests made now therefore hang instead of failing at once.
            System.setProperty(AppSingleton.BASE_URL_PROPERTY, "http://127.0.0.1:" + dropping.getLocalPort());
            // The first round leaves the history screen before its request ends and the second
            // round stays on it. The spinner must reach GONE in both rounds.
            for (boolean leave : new boolean[] {true, false}) {
                home.findViewById(R.id.btnHistory).performClick();
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
                View progress = frame(home).getView().findViewById(R.id.progress);
                if (leave) {
                    home.findViewById(R.id.returnToEarnings).performClick();
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
                    // After leaving, a thread starts closing every accepted connection, so the
                    // pending request fails while its fragment is off screen. The thread keeps
                    // running through the second round and ends when the socket is closed.
                    new Thread(() -> {
                        try {
                            while (true) dropping.accept().close();
                        } catch (IOException e) {
                            // closed at the end of the test
                        }
                    }).start();
                }
                // progress was looked up before leaving, so in the first round this waits on the
                // detached fragment's own spinner.
                waitFor("the spinner to stop", () -> progress.getVisibility() == View.GONE);
            }
            assertEquals("Check your internet connection!", latestToast());
        }
    }

    /**
     * From the fixture, two members name P100 as referrer and one names P200, giving lists of 2
     * and 1. The timeline's joined list holds all 3.
     */
    @Test
    public void welcomePageAndTimeLineShowTheConnections() {
        WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        waitFor("both rows", () -> ((RecyclerView) welcome.findViewById(R.id.primaryCon)).getAdapter() != null
                && ((RecyclerView) welcome.findViewById(R.id.secondaryCon)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) welcome.findViewById(R.id.primaryCon)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) welcome.findViewById(R.id.secondaryCon)).getAdapter().getItemCount());

        TimeLine timeLine = Robolectric.buildActivity(TimeLine.class).setup().get();
        waitForText((TextView) timeLine.findViewById(R.id.priEarning), "₦4,000.00");
        waitForText((TextView) timeLine.findViewById(R.id.secEarning), "₦500.51");
        RecyclerView joined = (RecyclerView) timeLine.findViewById(R.id.conList);
        waitFor("the joined row", () -> joined.getAdapter() != null);
        assertEquals(3, joined.getAdapter().getItemCount());
    }

    @Test
    public void recycledPictureRowsShowTheDefaultAvatarForADefaultThumbnail() {
        WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        RecyclerView list = (RecyclerView) welcome.findViewById(R.id.primaryCon);
        String pic = "http://127.0.0.1:9/bola.png";
        // In each adapter, row 0 has a picture and row 1 has a default thumbnail: a user.png URL
        // for the primary adapter and an empty string for the secondary one.
        assertDefaultAvatarOnRebind(new primaryPictureAdapter(Arrays.asList(new primaryPictureModel(pic, "B", "1", "b"),
                new primaryPictureModel("http://127.0.0.1:9/user.png", "C", "2", "c")), welcome), list, R.id.primaryAvater);
        assertDefaultAvatarOnRebind(new secondaryPictureAdapter(Arrays.asList(new secondaryPictureModel(pic, "B", "1", "b"),
                new secondaryPictureModel("", "D", "4", "d")), welcome), list, R.id.secondaryAvater);
    }

    /** Binds one holder to row 0 (a picture), then to row 1: it shows the layout's own image. */
    private static void assertDefaultAvatarOnRebind(RecyclerView.Adapter adapter, RecyclerView parent, int avatarId) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        // Idling after each bind lets the image work queued by that bind run. A load started for
        // row 0 therefore cannot land unnoticed after the rebind.
        idle();
        adapter.bindViewHolder(holder, 1);
        idle();
        ImageView avatar = (ImageView) holder.itemView.findViewById(avatarId);
        // A null tag and the layout's darker gray drawable show that nothing from row 0 remains on
        // the recycled view.
        assertNull(avatar.getTag());
        assertEquals(avatar.getContext().getColor(android.R.color.darker_gray), ((ColorDrawable) avatar.getDrawable()).getColor());
    }

    @Test
    public void timeLineShowsThePrimariesWhenTheSecondariesFail() throws Exception {
        // Pointing the base URL at a loopback port before setup sends the activity's own requests
        // there instead of to the fixture. The test then passes one primary user straight to
        // extractUsers and expects exactly that row.
        System.setProperty(AppSingleton.BASE_URL_PROPERTY, "http://127.0.0.1:9");
        TimeLine timeLine = Robolectric.buildActivity(TimeLine.class).setup().get();
        timeLine.extractUsers(new JSONArray("[{'thumbnail':'','first_name':'Bola','last_name':'Ade','phone_no':'0802'}]"));
        RecyclerView joined = (RecyclerView) timeLine.findViewById(R.id.conList);
        waitFor("the primary row", () -> joined.getAdapter() != null);
        assertEquals(1, joined.getAdapter().getItemCount());
    }

    @Test
    public void settingsSaveTheProfileAndChangeThePassword() throws Exception {
        UserSettings settings = Robolectric.buildActivity(UserSettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.editFirstName)).setText("Adaeze");
        settings.saveProfile(null);
        waitFor("the profile alert", () -> latestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertEquals("Your profile has been edited successfully!!", alertText());
        // savedUser(0) reads the fixture's first stored user, so this checks that the server
        // received the new first name.
        assertEquals("Adaeze", savedUser(0).getString("firstname"));

        ((EditText) settings.findViewById(R.id.editCurrentPass)).setText("wrong");
        ((EditText) settings.findViewById(R.id.editNewPass)).setText("new1");
        ((EditText) settings.findViewById(R.id.editRetypePass)).setText("new1");
        settings.savePassword(null);
        // The current password must match the stored one, which is old in the fixture, before the
        // new one is accepted.
        waitFor("the refusal", () -> alertText().equals("Oops! Your current password is incorrect."));

        ((EditText) settings.findViewById(R.id.editCurrentPass)).setText("old");
        settings.savePassword(null);
        waitFor("the change", () -> alertText().equals("Your password has been successfully changed"));
        assertEquals("new1", savedUser(0).getString("password"));
    }

    @Test
    public void settingsRefuseAnEmptyField() throws Exception {
        UserSettings settings = Robolectric.buildActivity(UserSettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.editPhone)).setText("");
        // An empty phone field is refused with an alert, and the stored phone stays unchanged.
        settings.saveProfile(null);
        waitFor("the profile alert", () -> latestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertEquals("Ensure that the fields are entered correctly", alertText());
        assertEquals("0801", savedUser(0).getString("phone_no"));
    }
}
