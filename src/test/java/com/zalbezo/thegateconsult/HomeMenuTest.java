/*
 * Drives the home activity under Robolectric and checks where each control leads. Menu buttons
 * either swap the fragment in the frame container or start another activity, and each must set the
 * title text and show only its own marker light. Every helper that builds or taps then idles the
 * main looper for 300 ms, so posted transactions and delayed work have run before the assertions
 * read the fragment manager, the title view or the next started intent. Launch extras and stored
 * preferences choose the first screen. Camera, rating, invite and back actions are checked through
 * the intents they start and the toasts or dialogs they leave.
 */
package com.zalbezo.thegateconsult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.fragments.FragmentBlog;
import com.zalbezo.fragments.FragmentConnections;
import com.zalbezo.fragments.FragmentEarnings;
import com.zalbezo.fragments.FragmentHelpFriend;
import com.zalbezo.fragments.FragmentSecondaryConnections;
import com.zalbezo.fragments.FragmentSlides;
import com.zalbezo.fragments.FragmentSupport;
import com.zalbezo.fragments.Fragment_DownlineChat;
import com.zalbezo.fragments.Fragment_Quickshare;
import com.zalbezo.fragments.Fragment_UplineChat;
import com.zalbezo.fragments.fragmentQuiz;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMenuTest extends AppTestCase {

    /**
     * Every marker view the menu can light. Each menu check walks all of them, so a marker left
     * out here would go unchecked.
     */
    private static final int[] LIGHTS = {R.id.tutLight, R.id.blogLight, R.id.earnLight, R.id.connectionLight,
            R.id.walletLight, R.id.helpLight, R.id.supportLight, R.id.quickshareLight, R.id.newsLight, R.id.tipLight};

    /**
     * Runs the activity through its full setup lifecycle with the given intent, then settles so
     * the first fragment is already in place when the caller reads it.
     */
    private static Home home(Intent intent) {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        settle();
        return home;
    }

    private static Home home() {
        return home(new Intent(RuntimeEnvironment.getApplication(), Home.class));
    }

    /**
     * Advances the main looper's clock by 300 ms and runs what falls due, which covers delayed
     * posts as well as queued ones. Every read of the frame or title in this class comes after one
     * of these.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Returns whatever fragment currently sits in the frame container of the framework fragment
     * manager, or null when none does.
     */
    private static Object frame(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.frame);
    }

    private static String title(Home home) {
        return ((TextView) home.findViewById(R.id.title_message)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * The shadow removes the intent from its queue as it is read, so each start can be read only
     * once. When nothing was started, the getComponent call throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Each row holds a button, the expected screen, the title, and the one marker that must be
     * visible. All taps run on one activity, so each row also proves the previous row's marker was
     * hidden again.
     */
    @Test
    public void everyMenuButtonOpensItsScreenTitleAndOnlyItsMarker() {
        Object[][] menu = {
                {R.id.btnTutorials, BusinessPrograms.class, "PROGRAMS", R.id.tutLight},
                {R.id.btnBlog, FragmentBlog.class, "CHAT ROOM", R.id.blogLight},
                {R.id.btnEarnings, FragmentEarnings.class, "EARNINGS", R.id.earnLight},
                {R.id.btnConnections, FragmentConnections.class, "PRIMARY CONNECTIONS", R.id.connectionLight},
                {R.id.btnWallet, FragmentSecondaryConnections.class, "SECONDARY CONNECTIONS", R.id.walletLight},
                {R.id.btnHelpFriend, FragmentHelpFriend.class, "REGISTRATION PANEL", R.id.helpLight},
                {R.id.btnLogOut, FragmentSupport.class, "SUPPORT CENTER", R.id.supportLight},
                {R.id.btnQuickShare, Fragment_Quickshare.class, "CONNECTION HUB", R.id.quickshareLight},
                {R.id.btnNewsUpdate, NewsList.class, "BLOGS AND UPDATES", R.id.newsLight},
                {R.id.btnTipsHint, FragmentSlides.class, "TIPS AND HINTS", R.id.tipLight},
                {R.id.btnGotoTest, fragmentQuiz.class, "WEEKLY TEST", 0},
        };
        Home home = home();
        // Before any tap, the frame already holds the earnings fragment.
        assertTrue(frame(home) instanceof FragmentEarnings);
        for (Object[] item : menu) {
            tap(home, (Integer) item[0]);
            Class<?> screen = (Class<?>) item[1];
            // Activity screens leave the frame as it was, so they are checked through the started
            // intent. Fragment screens are checked by the frame's contents.
            if (Activity.class.isAssignableFrom(screen)) {
                assertEquals(screen.getName(), started(home));
            } else {
                assertEquals(screen, frame(home).getClass());
            }
            assertEquals(item[2], title(home));
            // Each marker's visibility must equal whether it is this row's marker. For the
            // programs row only tutLight may be visible; for the quiz row, whose marker is 0 and
            // matches no id, none may be.
            for (int light : LIGHTS) {
                assertEquals(item[2] + " marker", light == (Integer) item[3],
                        home.findViewById(light).getVisibility() == View.VISIBLE);
            }
        }
    }

    /**
     * Each boolean extra launches a fresh activity that must land on its fragment and title. The
     * chat extras share titles with the list screens, so only the fragment class tells them apart.
     */
    @Test
    public void intentExtrasOpenTheirScreens() {
        Object[][] extras = {
                {"primary_view", FragmentConnections.class, "PRIMARY CONNECTIONS"},
                {"primary_chat_view", FragmentConnections.class, "PRIMARY CONNECTIONS"},
                {"secondary_view", FragmentSecondaryConnections.class, "SECONDARY CONNECTIONS"},
                {"earnings_view", FragmentEarnings.class, "EARNINGS"},
                {"support_chat_view", FragmentSupport.class, "SUPPORT CENTER"},
                {"principal_chat_view", Fragment_UplineChat.class, "PRINCIPAL CONNECTION"},
                {"downline_chat_view", Fragment_DownlineChat.class, "PRIMARY CONNECTIONS"},
        };
        for (Object[] extra : extras) {
            Home home = home(new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra((String) extra[0], true));
            assertEquals((String) extra[0], extra[1], frame(home).getClass());
            assertEquals(extra[2], title(home));
        }
        // A connection notification extra leaves two entries on the back stack, yet the frame
        // still holds the earnings fragment with its title.
        Home home = home(new Intent(RuntimeEnvironment.getApplication(), Home.class)
                .putExtra("connection_notification", "con_not"));
        assertEquals(2, home.getFragmentManager().getBackStackEntryCount());
        assertTrue(frame(home) instanceof FragmentEarnings);
        assertEquals("EARNINGS", title(home));
    }

    /**
     * With the share flag stored, the first screen is the connection hub. Its url argument ends
     * with the stored user token as the q parameter.
     */
    @Test
    public void storedShareFlagOpensTheShareLinkWithTheStoredToken() {
        prefs().edit().putBoolean("facebook_share", true).putString("user_token", "tok7").commit();
        Home home = home();
        assertEquals("CONNECTION HUB", title(home));
        assertEquals("http://www.facebook.com/share.php?u=http://shop.example/?q=tok7",
                ((android.app.Fragment) frame(home)).getArguments().getString("url"));
    }

    /**
     * The notification and settings buttons start their activities directly. The photo button
     * starts nothing until some activity resolves the image capture action; after that it starts
     * the camera for a result with the activity's own request code.
     */
    @Test
    public void backAndTitleBarButtonsStartTheirScreens() {
        Home home = home();
        tap(home, R.id.btnNotification);
        assertEquals(Notification.class.getName(), started(home));
        tap(home, R.id.btnSettings);
        assertEquals(UserSettings.class.getName(), started(home));

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tap(home, R.id.btnPhoto);
        // No package handles the capture intent yet, so the tap must start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering one resolver for an equal capture intent makes the package manager report a
        // camera, which lets the second tap launch it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(capture, camera);
        tap(home, R.id.btnPhoto);
        ShadowActivity.IntentForResult photo = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        assertEquals(Home.REQUEST_IMAGE_CAPTURE, photo.requestCode);

        // Back starts the dashboard and also finishes this activity.
        home.onBackPressed();
        assertEquals(Dashboard.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    /**
     * Yes in the rating dialog opens the store details page for the app's own package and
     * dismisses the dialog.
     */
    @Test
    public void rateYesOpensTheStorePage() {
        Home home = home();
        tap(home, R.id.btnRate);
        Dialog rating = latestDialog();
        rating.findViewById(R.id.btnYes).performClick();
        assertEquals(Uri.parse("market://details?id=com.zalbezo.thegateconsult"),
                shadowOf(home).getNextStartedActivity().getData());
        assertFalse(rating.isShowing());
    }

    /**
     * The invite button starts the app invite action for a result, with a message that ends in the
     * stored pin. An OK result with invitation ids toasts success; a cancel with no data toasts
     * the failure text.
     */
    @Test
    public void inviteSendsThePinAndToastsTheResult() {
        prefs().edit().putString("pin", "PIN-4821").commit();
        Home home = home();
        tap(home, R.id.inviteFriends);
        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertTrue(invite.intent.getStringExtra("com.google.android.gms.appinvite.MESSAGE").endsWith("Access Pin: PIN-4821"));

        shadowOf(home).receiveResult(invite.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        assertTrue(ShadowToast.showedToast("Invited!!!"));
        // This is asserted before the cancel, so the failure toast is known to come only from the
        // cancelled result.
        assertFalse(ShadowToast.showedToast("Sorry, unable to send invite."));
        shadowOf(home).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("Sorry, unable to send invite."));
    }
}
