/*
 * Checks UtilityFunctions' relative-time text, currency format and date helpers, LocalDB's
 * exact-match lookups for comments and views, and the error path of volleyJsonArrayRequest. ago
 * subtracts an age from the current time in milliseconds and passes null as the second argument of
 * the two-argument getTimeAgo.
 */
package com.zalbezo.utils;

import android.app.Activity;

import com.zalbezo.ApiTestCase;
import com.zalbezo.thegateconsult.Upload_Slides;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilityFunctionsTest extends ApiTestCase {
    /**
     * In milliseconds, MIN is 60,000, HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private static String ago(long millis) {
        return UtilityFunctions.getTimeAgo(System.currentTimeMillis() - millis, null);
    }

    @Test
    public void timeAgoBuckets() {
        // Each age sits well inside its bucket, for example 5 min 30 s reads '5 minutes', so the
        // milliseconds that pass during the call cannot move a result across a boundary.
        assertEquals("just now", ago(30000));
        assertEquals("a minute ago", ago(90000));
        assertEquals("5 minutes ago", ago(5 * MIN + 30000));
        assertEquals("an hour ago", ago(50 * MIN));
        assertEquals("3 hours ago", ago(3 * HOUR + 10 * MIN));
        assertEquals("yesterday", ago(30 * HOUR));
        assertEquals("4 days ago", ago(4 * DAY + HOUR));
        // The one-argument form is given seconds here, 150 s back, and reads '2 minutes', so it
        // takes a timestamp in seconds.
        assertEquals("2 minutes ago", UtilityFunctions.getTimeAgo(System.currentTimeMillis() / 1000 - 150));
        // A time an hour in the future and a zero time both give null, not text.
        assertNull(UtilityFunctions.getTimeAgo(System.currentTimeMillis() + HOUR));
        assertNull(UtilityFunctions.getTimeAgo(0));
    }

    @Test
    public void currencyRoundsHalfUpAndLeavesTextAlone() {
        Activity activity = Robolectric.buildActivity(Upload_Slides.class).get();
        assertEquals("\u20A61,234.57", UtilityFunctions.getCurrency(activity, "1234.565"));
        // 0.004 rounds down to zero but still shows two decimals.
        assertEquals("\u20A60.00", UtilityFunctions.getCurrency(activity, "0.004"));
        // Text that is not a number comes back unchanged.
        assertEquals("N/A", UtilityFunctions.getCurrency(activity, "N/A"));
    }

    @Test
    public void datesConvertAndDiffInWholeDays() {
        assertEquals("Mar 07 2024", UtilityFunctions.changeDateFormat("2024-03-07"));
        // From Feb 20 to Mar 07 2024 is 9 days left in a 29-day February plus 7 days, which gives
        // 16; the later date first gives a negative count.
        assertEquals(Long.valueOf(16), UtilityFunctions.getDiffInDates("Feb 20 2024", "Mar 07 2024"));
        assertEquals(Long.valueOf(-3), UtilityFunctions.getDiffInDates("Mar 09 2024", "Mar 06 2024"));
        // A date not in the 'Mar 07 2024' form gives null instead of throwing.
        assertNull(UtilityFunctions.getDiffInDates("2024-03-07", "Mar 07 2024"));
    }

    @Test
    public void localDbLooksUpCommentsAndViewsByExactValue() {
        LocalDB db = new LocalDB(RuntimeEnvironment.getApplication());
        db.saveComments("it's great");
        db.saveViews("news-12");
        assertTrue(db.getComment("it's great"));
        // Lookups are exact: a change of case, a prefix and a value from the other table all miss,
        // while the apostrophe is stored and matched as written.
        assertFalse(db.getComment("It's great"));
        assertFalse(db.getComment("it's"));
        assertTrue(db.getViews("news-12"));
        assertFalse(db.getViews("news-1"));
        assertFalse(db.getComment("news-12"));
    }

    @Test
    public void failedRequestWithoutAMessageToastsAndRunsOn() throws Exception {
        startApi("{}");
        // The API started with {} has no such call, so the request fails, and the test expects a
        // toast instead of an exception.
        UtilityFunctions.volleyJsonArrayRequest(RuntimeEnvironment.getApplication(), "http://api.example/no/such/call");
        waitFor("the error toast", () -> latestToast() != null);
    }
}
