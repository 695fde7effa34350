/*
 * Tests the Certificate activity under Robolectric. The stored name must show, PRINT must send a
 * print job whose adapter holds a bitmap the size of certificate_layout, and HOME must start Home.
 * RecordingPrintManager replaces PrintManager.print and keeps the job's name and adapter in static
 * fields; the test reads the bitmap out of the adapter by reflection.
 */
package com.zalbezo.fragments;

import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the recording shadow for every test in this class, so print calls reach
 * RecordingPrintManager.
 */
@Config(shadows = CertificateTest.RecordingPrintManager.class)
public class CertificateTest extends AppTestCase {

    /** Robolectric keeps no record of print jobs: this one keeps the last. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static and overwritten on each print, so only the last job is kept, and values carry
         * over from one test to the next.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    public void showsTheNamePrintsTheCertificateAndGoesHome() throws Exception {
        prefs().edit().putString("name", "Ada Obi").commit();
        Certificate certificate = Robolectric.buildActivity(Certificate.class).setup().get();
        assertEquals("Ada Obi", ((TextView) certificate.findViewById(R.id.name)).getText().toString());

        View layout = certificate.findViewById(R.id.certificate_layout);
        clickText(certificate, "PRINT");
        assertEquals("droids.jpg - test print", RecordingPrintManager.job);
        // The bitmap is read from the adapter's private mBitmap field, so renaming that field
        // breaks this test.
        Field printed = RecordingPrintManager.adapter.getClass().getDeclaredField("mBitmap");
        printed.setAccessible(true);
        Bitmap bitmap = (Bitmap) printed.get(RecordingPrintManager.adapter);
        // Matching width and height show that the bitmap was drawn from certificate_layout at its
        // laid-out size.
        assertEquals(layout.getWidth(), bitmap.getWidth());
        assertEquals(layout.getHeight(), bitmap.getHeight());

        clickText(certificate, "HOME");
        assertEquals(Home.class.getName(), shadowOf(certificate).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickText(Certificate certificate, String text) {
        ArrayList<View> found = new ArrayList<>();
        certificate.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is clicked, and an absent text throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }
}
