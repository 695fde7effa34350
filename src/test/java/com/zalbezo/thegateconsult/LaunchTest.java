package com.zalbezo.thegateconsult;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
    }

    private Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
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
        RuntimeEnvironment.getApplication().getSharedPreferences("facebook_marketing", 0)
                .edit().putString("email", "ada@example.com").commit();
        Intent next = launch();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Dashboard.class, next).setup();
        shadowOf(getMainLooper()).idle();
    }
}
