package com.zalbezo.thegateconsult;

import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class WelcomePageTest extends AppTestCase {

    @Test
    public void sliderShowsDashboardImagesAndCaption() {
        seed("Dashboard", map("images", map("1", "https://img.example/1.png", "2", "https://img.example/2.png",
                "3", "https://img.example/3.png"), "content", "This week's offer"));
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        idle();
        SliderLayout slider = page.findViewById(R.id.slider);
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i, false);
            assertEquals("https://img.example/" + (i + 1) + ".png", slider.getCurrentSlider().getUrl());
        }
        assertEquals("This week's offer", ((TextView) page.findViewById(R.id.txtDesc)).getText().toString());
        seed("Dashboard/content", "Next week's offer");
        assertEquals("Next week's offer", ((TextView) page.findViewById(R.id.txtDesc)).getText().toString());
    }
}
