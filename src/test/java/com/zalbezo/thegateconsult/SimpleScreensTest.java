/*
 * Checks that Upload_Slides and PrimaryConnectionTest can be created, started and resumed, and
 * that each places exactly one root view in the content frame, which is what a single
 * setContentView call leaves.
 */
package com.zalbezo.thegateconsult;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SimpleScreensTest extends AppTestCase {

    @Test
    public void uploadSlidesAndPrimaryConnectionTestOpenTheirLayouts() {
        for (Class<? extends Activity> screen : Arrays.asList(Upload_Slides.class, PrimaryConnectionTest.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }
}
