/*
 * Robolectric tests for the Dashboard's swipe tabs and its menu. Each tab test seeds the test
 * database and signs a user in through shared preferences. It then builds the activity, swipes the
 * pager to one position and reads the rows that tab's list shows. The chat tabs also tap their
 * button to check the extras sent to Home, and then destroy the activity to check that every
 * database listener the tab added is released. tab() sets dashboard and controller, which the
 * later helpers use, so it must run first.
 */
package com.zalbezo.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.Dashboard;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.thegateconsult.TimeLine;
import com.zalbezo.thegateconsult.WelcomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTabsTest extends AppTestCase {
    private Dashboard dashboard;
    private ActivityController<Dashboard> controller;

    /** Opens the Dashboard as a signed-in user and swipes to a tab. */
    private View tab(int position, String title) {
        // The pin P9 and partner_code Q1 written here choose the chat paths the Primary and
        // Principal tabs listen to: upline_chat_new/P9 and upline_chat_new/Q1. The email is what
        // the Principal tab matches message tags against. commit() writes synchronously, so the
        // values are in place before the activity reads them.
        prefs().edit().putString("email", "me@example.com").putString("pin", "P9").putString("partner_code", "Q1").commit();
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
        // Checking the title first makes a wrong position fail here with the tab's name, rather
        // than later on a missing view.
        assertEquals(title, pager.getAdapter().getPageTitle(position));
        pager.setCurrentItem(position, false);
        // Running the main looper for 100 ms lets the page's fragment attach and create its view
        // before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static List<String> shown(View tab, int list) {
        List<String> texts = new ArrayList<>();
        // Each row's texts are joined into one flat list, so a contains check can't tell which row
        // a text came from.
        for (List<String> row : rows((RecyclerView) tab.findViewById(list))) texts.addAll(row);
        return texts;
    }

    /** The tab watches its chat with one listener and one list (two), and lets go of all when closed. */
    private void assertListenersThenNone(String path) {
        assertEquals(3, listeners(path));
        // The activity goes through pause, stop and destroy, so this must be the last step of a
        // test; nothing after it can use the tab.
        controller.pause().stop().destroy();
        // The second count is taken after idle(), so any work the teardown queued has run.
        idle();
        assertEquals(0, listeners(path));
    }

    private Intent tap(View tab, int button) {
        tab.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap is paired
        // with exactly one read.
        Intent i = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Home.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void blogsAndUpdatesListsNewsWithDoubledViewsAndLiveCommentCount() {
        // time_stamp ts1 is the key under news_comments that this row counts its comments from.
        seed("news_updates/n1", map("title", "New rates", "description", "Rates go up", "no_of_views", "15",
                "img_small", "", "time_stamp", "ts1"));
        seed("news_comments/ts1/c1", map("comment", "ok"));
        View tab = tab(0, "Blogs and Updates");
        List<String> row = shown(tab, R.id.news_list);
        assertEquals(List.of("New rates", "Rates go up"), row.subList(0, 2));
        // no_of_views 15 is shown as 30, and the one seeded comment as 1 COMMENTS. The row is
        // passed as the message so that a failure prints what was shown.
        assertTrue(row.toString(), row.containsAll(List.of("30", "1 COMMENTS")));
        // A comment added while the tab is open must move the count to 2 without reopening the
        // tab.
        seed("news_comments/ts1/c2", map("comment", "fine"));
        assertTrue(shown(tab, R.id.news_list).contains("2 COMMENTS"));
    }

    @Test
    public void primaryListsThePinsChatHidesItsDefaultPanelAndKeepsTheWayIn() {
        // The tab is opened before the messages are seeded, so they can only reach the list
        // through its live listener.
        View tab = tab(1, "Primary");
        seed("upline_chat_new/P9/m1", map("name", "Me", "email", "me@example.com", "phone", "1", "thumbnail", "",
                "message", "mine", "time", "1500000000000"));
        seed("upline_chat_new/P9/m2", map("name", "Bo", "email", "bo@example.com", "phone", "2", "thumbnail", "",
                "message", "theirs", "time", "1500000000000"));
        assertEquals(View.GONE, tab.findViewById(R.id.default_container).getVisibility());
        assertTrue(shown(tab, R.id.connection_list).containsAll(List.of("mine", "theirs")));
        assertTrue(tab.findViewById(R.id.btnPrimaryChat).isShown());
        Intent i = tap(tab, R.id.btnPrimaryChat);
        // Each extra is read with the default opposite to the expected value, so a missing extra
        // also fails.
        assertTrue(i.getBooleanExtra("primary_chat_view", false));
        assertFalse(i.getBooleanExtra("principal_chat_view", true));
        assertListenersThenNone("upline_chat_new/P9");
    }

    @Test
    public void principalShowsOnlyMessagesTaggedWithTheUsersEmailAndKeepsTheWayIn() {
        View tab = tab(2, "Principal");
        seed("upline_chat_new/Q1/m1", map("name", "Pa", "email", "pa@example.com", "phone", "1", "thumbnail", "",
                "message", "for me", "time", "1500000000000", "tag", "me@example.com"));
        seed("upline_chat_new/Q1/m2", map("name", "Pa", "email", "pa@example.com", "phone", "1", "thumbnail", "",
                "message", "for bo", "time", "1500000000000", "tag", "bo@example.com"));
        List<String> texts = shown(tab, R.id.connection_list);
        assertTrue(texts.contains("for me"));
        assertFalse(texts.contains("for bo"));
        assertEquals(View.GONE, tab.findViewById(R.id.default_container).getVisibility());
        assertTrue(tab.findViewById(R.id.btnPrincipalChat).isShown());
        Intent i = tap(tab, R.id.btnPrincipalChat);
        assertTrue(i.getBooleanExtra("principal_chat_view", false));
        assertFalse(i.getBooleanExtra("primary_chat_view", true));
        View row = ChatTest.rebound((RecyclerView) tab.findViewById(R.id.connection_list), 0, 1);
        assertEquals(View.GONE, row.findViewById(R.id.left_container).getVisibility());
        assertListenersThenNone("upline_chat_new/Q1");
    }

    @Test
    public void menuOpensWelcomePageAndTimeLine() {
        // Built without writing the sign-in values that the tab tests store first.
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        idle();
        // the menu as the action bar shows it
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) dashboard.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // performIdentifierAction returns true only when the item was handled, and each call is
        // followed by exactly one read of the started-activity queue.
        assertTrue(menu.performIdentifierAction(R.id.menu_welcome, 0));
        assertEquals(WelcomePage.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.menu_timeline, 0));
        assertEquals(TimeLine.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
