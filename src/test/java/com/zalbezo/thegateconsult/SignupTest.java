/*
 * Drives the ModifiedSignup screen through Robolectric against the user records passed to
 * startApi, and checks what a submitted email and phone lead to. Every test begins with
 * openSignup, which builds the screen and then runs the RegistrationIntentService that the screen
 * started, so a push token is in preferences before any submit. submit fills both text fields and
 * clicks Continue. The tests then wait for a started activity or an alert, and read preferences,
 * savedUser records, the alarm manager and dialogs.
 */
package com.zalbezo.thegateconsult;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalbezo.ApiTestCase;
import com.zalbezo.utils.AlarmReceiver;
import com.zalbezo.utils.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends ApiTestCase {
    private ModifiedSignup signup;

    @Before
    public void openSignup() throws Exception {
        // The first user carries every field that the first test reads back from preferences; the
        // second has only email, phone and code, with a '+' and spaces in its values.
        startApi("{'users':[{'user_id':'7','user_q':'q7','email':'ada@example.com','phone_no':'0803','firstname':'Ada',"
                + "'lastname':'Obi','youcode':'YC7','ref_pin':'P1','pin':'P7','token':'tok7','bank_account_no':'11',"
                + "'bank_account_name':'Ada Obi'},{'email':'bo+gate@example.com','phone_no':'0803 555 0100','youcode':'YC8'}]}");
        // setup() runs create, start and resume, so anything the screen does on creation, such as
        // starting the service, has happened by the next line.
        signup = Robolectric.buildActivity(ModifiedSignup.class).setup().get();
        // the screen starts the registration service, which stores this device's push token
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so the recorded intent is
        // given to a built IntentService and handled on this thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
    }

    private void submit(String email, String phone) {
        ((EditText) signup.findViewById(R.id.editEmail)).setText(email);
        ((EditText) signup.findViewById(R.id.editPhone)).setText(phone);
        // performClick runs the click listener at once, and the callers await any later result
        // with waitFor.
        signup.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void knownMemberIsSignedInAndSentToDashboard() throws Exception {
        String token = prefs().getString("registration_token", "");
        // The token stored in openSignup must later appear as mobile_id on saved user record 0,
        // the user who signed in.
        assertTrue(token.length() > 0);
        submit("ada@example.com", "0803");
        // peek leaves the intent queued, so the next assertion can still take it with
        // getNextStartedActivity.
        waitFor("Dashboard", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Each value maps to a field of the first user: name joins firstname and lastname with a
        // space, code comes from youcode, partner_code from ref_pin and user_token from token.
        assertEquals("Ada Obi", prefs().getString("name", ""));
        assertEquals("YC7", prefs().getString("code", ""));
        assertEquals("7", prefs().getString("user_id", ""));
        assertEquals("P7", prefs().getString("pin", ""));
        assertEquals("P1", prefs().getString("partner_code", ""));
        assertEquals("tok7", prefs().getString("user_token", ""));
        assertEquals(token, savedUser(0).getString("mobile_id"));
        // After sign-in, a repeating alarm is expected with a one-day interval and a PendingIntent
        // that targets AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) signup.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emailAndPhoneAreSentAsTheyAreTyped() throws Exception {
        // These match the second user character for character, '+' and spaces included; success
        // shows as its code YC8 landing in preferences.
        submit("bo+gate@example.com", "0803 555 0100");
        waitFor("Dashboard", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals("YC8", prefs().getString("code", ""));
        // savedUser(1) is the second record, so the token must be written to the matched user and
        // not to the first one.
        assertEquals(prefs().getString("registration_token", ""), savedUser(1).getString("mobile_id"));
    }

    @Test
    public void adsUploaderOpensOnlyForBothFixedValues() {
        // With a real email, 2017 is an ordinary phone that matches no user, so a 'No member'
        // alert appears and no activity starts.
        submit("ada@example.com", "2017");
        waitFor("the alert", () -> latestDialog() != null && alertText().startsWith("No member"));
        assertNull(shadowOf(signup).getNextStartedActivity());
        // Only the pair ads and 2017 opens AdsUploader, and it starts at once, without any
        // waitFor.
        submit("ads", "2017");
        assertEquals(AdsUploader.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownMemberSeesTheServersMessage() {
        // This email is in neither record, so the test checks the alert shown for a reply with no
        // match.
        submit("eve@example.com", "0900");
        waitFor("the alert", () -> latestDialog() != null && latestDialog().isShowing()
                && alertText().startsWith("No member"));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        // An empty phone is refused at once: the alert is read without waiting, and email stays
        // empty in preferences, so no sign-in took place.
        submit("ada@example.com", "");
        assertEquals("Please enter the required fields", alertText());
        assertEquals("", prefs().getString("email", ""));
    }
}
