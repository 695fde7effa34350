/*
 * Base of the Robolectric tests. Before each test it resets the in-memory FirebaseDatabase and
 * makes binding to FirebaseBackgroundService return that service's binder. Its helpers write and
 * read database paths, count listeners, wait on the main looper, and pull texts out of lists,
 * dialogs and toasts. Database events run on the main looper, so helpers that write or read call
 * idle before the results are looked at.
 */
package com.zalbezo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.zalbezo.utils.FirebaseBackgroundService;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh in-memory database, the app's preferences, and waits for the main
 * looper (database events) and for Volley's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetDatabase() {
        FirebaseDatabase.resetForTests();
        // as on a device, binding to the app's own background service hands back its binder
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FirebaseBackgroundService.class),
                Robolectric.buildService(FirebaseBackgroundService.class).create().get().onBind(null));
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from other threads arrive meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Allows fifteen seconds of wall time, polling every 20 ms, because Volley answers come
        // from other threads and reach the main looper only as real time passes. On timeout the
        // test fails and names what it was waiting for.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers any answers already posted before the condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static SharedPreferences prefs() {
        // Tests seed the signed-in user here before building a screen, so this name must match the
        // preference file the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** How many lasting listeners are registered at a path (0 once a screen has let go of it). */
    public static int listeners(String path) {
        return FirebaseDatabase.listenersForTests(path);
    }

    /** Writes a value into the database and lets its events run. */
    public static void seed(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    /**
     * Takes arguments as key, value, key, value; for example map("a", 1) gives {a=1}. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
     * ClassCastException.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** The value stored at a path, read the way the app reads it. */
    public static Object read(String path) {
        // One-element arrays let the anonymous listener set the value that the method then
        // returns.
        final Object[] value = {null};
        final boolean[] done = {false};
        db(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // The single-value event is delivered through the main looper, so after idle the array
        // holds the snapshot's value. A path with no data gives null, and onCancelled leaves it
        // null too.
        idle();
        return value[0];
    }

    /** Lays out a list and gives the texts of each of its rows. */
    public static List<List<String>> rows(RecyclerView list) {
        // An exact height of 20000 pixels makes the list lay out as many rows as fit in that
        // height rather than one screen's worth; rows beyond that height do not become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only a TextView's own visibility is checked; a hidden ViewGroup still has its children
        // visited, in depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of a view, found by id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A text of the latest dialog, by view id ("" when there is none such). */
    public static String dialogText(int id) {
        // A missing dialog or an id not found in it both give ""; the cast throws if the id names
        // a view that is not a TextView.
        TextView text = latestDialog() == null ? null : (TextView) latestDialog().findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
