/*
 * Covers the news list, a single news item and the dashboard's news rows against the seeded
 * realtime database. Items live under news_updates, and their comments live under news_comments,
 * keyed by the item's time_stamp. Tests change seeded values and count the listeners on those
 * paths to show that rebinding does not pile them up and that destroying a screen removes them.
 */
package com.zalbezo.thegateconsult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {
    /**
     * Holds whichever activity the test drives, so its lifecycle can be ended and the remaining
     * listeners counted.
     */
    private ActivityController<? extends Activity> screen;

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 px so the layout manager has bound
     * child views. Without a layout pass, findViewByPosition has no view to return.
     */
    private static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void seedItem() {
        seed("news_updates/n1", map("title", "Rates", "description", "Short", "no_of_views", "7", "img_small", "",
                "time_stamp", "t1", "category", "Money", "content", "Body", "img_large", "big.png"));
        // The comment path uses t1, the item's time_stamp, so this is the item's only comment.
        seed("news_comments/t1/-0000000000000001", map("name", "Bo", "thumbnail", "", "message", "First", "date", "1000"));
    }

    @Test
    public void listShowsRowsAndTapOpensItemWithItsExtras() {
        seedItem();
        screen = Robolectric.buildActivity(NewsList.class).setup();
        NewsList list = (NewsList) screen.get();
        idle();
        View row = row(list, R.id.nList, 0);
        assertEquals("Rates", text(row, R.id.news_title));
        assertEquals("14", text(row, R.id.news_seen));
        // The one seeded comment gives the count shown on the row.
        assertEquals("1 COMMENTS", text(row, R.id.news_comments));
        row.findViewById(R.id.news_container).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsUpdates.class.getName(), i.getComponent().getClassName());
        // All six extras are joined into one string, so a single assertion shows any mismatch. The
        // thumbnail extra carries img_large, not img_small.
        assertEquals("Money|Rates|7|t1|Body|big.png", i.getStringExtra("category") + "|" + i.getStringExtra("title") + "|"
                + i.getStringExtra("views") + "|" + i.getStringExtra("date_author") + "|"
                + i.getStringExtra("content") + "|" + i.getStringExtra("thumbnail"));
        // each change rebinds the row, and its comment listeners do not pile up; closing drops them all
        int bound = 0;
        for (String title : new String[]{"Rates up", "Rates down", "Rates flat"}) {
            seed("news_updates/n1/title", title);
            assertEquals(title, text(row(list, R.id.nList, 0), R.id.news_title));
            // Records the listener count after the first rebind; the later rebinds must leave it
            // unchanged.
            bound = bound == 0 ? listeners("news_comments/t1") : bound;
        }
        assertEquals(bound, listeners("news_comments/t1"));
        screen.pause().stop().destroy();
        assertEquals(0, listeners("news_updates") + listeners("news_comments/t1"));
    }

    private NewsUpdates open() {
        Intent i = new Intent().putExtra("category", "Money").putExtra("title", "Rates").putExtra("views", "7")
                .putExtra("date_author", "t1").putExtra("content", "Body").putExtra("thumbnail", "big.png");
        screen = Robolectric.buildActivity(NewsUpdates.class, i).setup();
        idle();
        return (NewsUpdates) screen.get();
    }

    @Test
    public void itemShowsCommentsLiveAndStoresOnlyNonEmptyOnes() {
        seedItem();
        prefs().edit().putString("name", "Ada").commit();
        NewsUpdates a = open();
        assertEquals("14", ((TextView) a.findViewById(R.id.views)).getText().toString());
        assertEquals("First", text(row(a, R.id.comment_List, 0), R.id.comment_text));
        EditText box = a.findViewById(R.id.editComment);
        // Clicking with an empty box must store nothing, so the count stays at the one seeded
        // comment.
        a.findViewById(R.id.btnComment).performClick();
        idle();
        assertEquals(1, ((Map<?, ?>) read("news_comments/t1")).size());
        box.setText("Nice");
        a.findViewById(R.id.btnComment).performClick();
        idle();
        // A stored comment clears the box and raises the count to 2. It then appears as the second
        // row under the name from preferences.
        assertEquals("", box.getText().toString());
        assertEquals("2 COMMENTS", ((TextView) a.findViewById(R.id.txtComments)).getText().toString());
        View second = row(a, R.id.comment_List, 1);
        assertEquals("Ada", text(second, R.id.comment_name));
        assertEquals("Nice", text(second, R.id.comment_text));
        screen.pause().stop().destroy();
        assertEquals(0, listeners("news_comments/t1"));
    }

    @Test
    public void dashboardNewsRowsLetGoOfOldCommentListenersAndAllGoWithTheView() {
        seedItem();
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        idle();
        RecyclerView list = dashboard.get().findViewById(R.id.news_list);
        // Each views change rebinds the row, and reading the rows makes the new binding happen
        // before the next change.
        for (int views = 8; views < 11; views++) {
            seed("news_updates/n1/no_of_views", "" + views);
            rows(list);
        }
        // one for the row shown and one for the row its change animation keeps, however often it is bound
        assertTrue(listeners("news_comments/t1") <= 2);
        dashboard.pause().stop().destroy();
        assertEquals(0, listeners("news_comments/t1") + listeners("news_updates"));
    }

    @Test
    public void viewIsCountedOncePerDevice() {
        seedItem();
        open();
        assertEquals("8", read("news_updates/n1/no_of_views"));
        open();
        assertEquals("8", read("news_updates/n1/no_of_views"));
    }
}
