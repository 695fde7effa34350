/*
 * Checks that WelcomePage shows the images and caption stored under Dashboard and follows later
 * writes to them. The test seeds three image URLs and a caption, builds the screen, steps the
 * slider through each position and reads its URL and the description text. It then writes new
 * values, expects the slider and text to follow, and counts the listeners on each path before and
 * after the screen is destroyed.
 */
package com.zalbezo.thegateconsult;

import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class WelcomePageTest extends AppTestCase {

    @Test
    public void sliderShowsDashboardImagesAndCaption() {
        seed("Dashboard", map("images", map("1", "https://img.example/1.png", "2", "https://img.example/2.png",
                "3", "https://img.example/3.png"), "content", "This week's offer"));
        ActivityController<WelcomePage> screen = Robolectric.buildActivity(WelcomePage.class).setup();
        WelcomePage page = screen.get();
        idle();
        SliderLayout slider = page.findViewById(R.id.slider);
        // Position i shows image key i+1, so index 0 reads 1.png.
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i, false);
            assertEquals("https://img.example/" + (i + 1) + ".png", slider.getCurrentSlider().getUrl());
        }
        assertEquals("This week's offer", ((TextView) page.findViewById(R.id.txtDesc)).getText().toString());
        seed("Dashboard/content", "Next week's offer");
        // No idle call comes before this check, so the text must change as soon as seed returns.
        assertEquals("Next week's offer", ((TextView) page.findViewById(R.id.txtDesc)).getText().toString());
        // a new first image replaces the slides and the nested listeners; closing drops them all
        seed("Dashboard/images/1", "https://img.example/4.png");
        slider.setCurrentPosition(0, false);
        assertEquals("https://img.example/4.png", slider.getCurrentSlider().getUrl());
        String[] paths = {"Dashboard/images/1", "Dashboard/images/2", "Dashboard/images/3", "Dashboard/content"};
        for (String path : paths) {
            assertEquals(path, 1, listeners(path));
        }
        screen.pause().stop().destroy();
        for (String path : paths) {
            assertEquals(path, 0, listeners(path));
        }
    }
}
