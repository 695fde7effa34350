/*
 * Starts the launcher activity as the system would and follows it to the next screen, which
 * depends only on whether an email is stored in preferences. The next activity is then built from
 * that intent, so a crash during its start-up fails the test.
 */
package com.zalbezo.thegateconsult;

import android.content.Context;
import android.content.Intent;

import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    private Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // Gives the splash four seconds of looper time so its delayed start of the next screen has
        // fired before the started intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void signedOutUserEndsOnIntroPage() {
        Intent next = launch();
        assertEquals(IntroPage.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(IntroPage.class, next).setup();
    }

    @Test
    public void signedInUserEndsOnDashboard() {
        prefs().edit().putString("email", "ada@example.com").commit();
        Intent next = launch();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // Setting up the dashboard and idling runs its start-up work, including any posted
        // callbacks, inside the test.
        Robolectric.buildActivity(Dashboard.class, next).setup();
        idle();
    }
}
