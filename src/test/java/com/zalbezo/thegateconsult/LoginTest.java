/*
 * Fills the login form and reads which activity the click starts. Fixed credential pairs go to the
 * management panels. Other accounts are looked up in the seeded registration tree, where only a
 * second-level entry signs in and stores the code, email and thumbnail in preferences. The tests
 * also count database listeners to show that lookups do not pile up and that all of them are
 * released on destroy.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.widget.EditText;

import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {
    /**
     * Holds the controller of the latest login screen so a test can drive its later lifecycle.
     */
    private ActivityController<Login> screen;

    /**
     * Builds a fresh screen on each call, so every login starts from an empty form. Returns null
     * when the click started nothing.
     */
    private Intent login(String email, String code) {
        screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editCode)).setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void fixedPairsOpenTheManagementPanels() {
        assertEquals(MgtPaymentRequest.class.getName(), login("florida", "florida").getComponent().getClassName());
        assertEquals(SecondaryPanel.class.getName(), login("Tamsin", "Harwell").getComponent().getClassName());
        // The same two words in swapped order match no pair, so nothing is started.
        assertNull(login("Harwell", "Tamsin"));
    }

    @Test
    public void secondLevelUserOpensHomeAndIsRemembered() {
        // Entries sit under registration, pin, level and key. Only the second entry is second
        // level, and it is the one whose email and code are entered.
        seed("mobile_register/P1/first_level/a", map("email", "bo@example.com", "you_code", "Y1", "thumbnail", ""));
        seed("mobile_register/P2/second_level/b", map("email", "ada@example.com", "you_code", "Y2", "thumbnail", "t.png"));
        Intent next = login("ada@example.com", "Y2");
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("Y2", prefs().getString("code", null));
        assertEquals("ada@example.com", prefs().getString("email", null));
        assertEquals("t.png", prefs().getString("thumbnail", null));
        // a new account elsewhere adds no second listener; closing the screen removes them all
        seed("mobile_register/P3/first_level/c", map("email", "cy@example.com", "you_code", "Y3", "thumbnail", ""));
        // A registration arriving under another pin must leave exactly one listener on the
        // second-level path.
        assertEquals(1, listeners("mobile_register/P2/second_level"));
        screen.pause().stop().destroy();
        assertEquals(0, listeners("mobile_register") + listeners("mobile_register/P1/first_level")
                + listeners("mobile_register/P2/second_level"));
    }

    @Test
    public void firstLevelUserIsOnlyToldItExists() {
        seed("mobile_register/P1/first_level/a", map("email", "bo@example.com", "you_code", "Y1", "thumbnail", ""));
        // A first-level match only shows a toast and stores no email, so the user stays signed
        // out.
        assertNull(login("bo@example.com", "Y1"));
        assertEquals("The User Exists", latestToast());
        assertNull(prefs().getString("email", null));
    }
}
