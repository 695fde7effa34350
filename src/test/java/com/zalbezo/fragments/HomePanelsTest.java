/*
 * Robolectric tests for the panels Home swaps into its frame when a button is tapped: tips slides,
 * programs, registration and the weekly test. tap() builds a new Home, clicks one button and
 * returns the fragment then in R.id.frame, keeping home and controller for later checks. The
 * weekly test cases seed fifteen questions and set the test day through testDayDeclarer instead of
 * the real date. They answer through the option and navigation views, then read the score from the
 * SweetAlert dialog.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.BusinessPrograms;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePanelsTest extends AppTestCase {

    private Home home;
    private ActivityController<Home> controller;

    /**
     * Each call builds a new activity, so a test calls it only once. The 300 ms idle lets the
     * fragment transaction commit before the fragment is looked up.
     */
    private Fragment tap(int button) {
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        home.findViewById(button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return home.getFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Searches the whole window. Where a fragment reuses an id the activity also has, scope the
     * lookup to the fragment's view, as the quiz test does for title_message.
     */
    private String text(int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    @Test
    public void tipsListSlidesAndTapShowsTheTappedOne() {
        // The two slides are expected at list positions 0 and 1, and the second is the one tapped.
        seed("SLIDES/-0000000000000001", map("title", "Pitch", "intro_text", "Say it short", "intro_image", "", "number", "1"));
        seed("SLIDES/-0000000000000002", map("title", "Follow up", "intro_text", "Call back", "intro_image", "", "number", "2"));
        assertTrue(tap(R.id.btnTipsHint) instanceof FragmentSlides);
        assertEquals("TIPS AND HINTS", text(R.id.title_message));
        RecyclerView list = home.findViewById(R.id.slide_list);
        // The list is measured and laid out by hand at 1080 by 4000, so the layout manager holds a
        // view for position 1; findViewByPosition returns null for a position that has no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Follow up", ((TextView) second.findViewById(R.id.slide_title)).getText().toString());
        // Tapping a slide replaces the frame with FragmentTutorials, which shows that slide's
        // title and intro text.
        second.performClick();
        idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame) instanceof FragmentTutorials);
        assertEquals("Follow up", text(R.id.tutorialTitle));
        assertEquals("Call back", text(R.id.tutorialText));
    }

    @Test
    public void programsButtonOpensBusinessPrograms() {
        tap(R.id.btnTutorials);
        assertEquals(BusinessPrograms.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PROGRAMS", text(R.id.title_message));
    }

    @Test
    public void registrationPanelShowsPinAndLink() {
        // The access pin is shown as stored, and the user_q value q9 ends the referral link as
        // q=q9.
        prefs().edit().putString("pin", "P-77").putString("user_q", "q9").commit();
        assertTrue(tap(R.id.btnHelpFriend) instanceof FragmentHelpFriend);
        assertEquals("REGISTRATION PANEL", text(R.id.title_message));
        assertEquals("P-77", text(R.id.accessPin));
        assertEquals("http://portal.example/overview?q=q9", text(R.id.referralLink));
    }

    /**
     * Confirms the most recent SweetAlert dialog and idles so that the work behind the confirm
     * runs.
     */
    private void confirm() {
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    private fragmentQuiz quiz() {
        fragmentQuiz quiz = (fragmentQuiz) tap(R.id.btnGotoTest);
        assertEquals("WEEKLY TEST", text(R.id.title_message));
        return quiz;
    }

    /**
     * Every answer is optionA, and each question's A text is a followed by its number, so the A
     * text on screen tells which question is shown: a7 means Q7.
     */
    private void seedQuestions() {
        for (int i = 1; i <= 15; i++) {
            seed("Test/Q" + i, map("question", "Q" + i + "?", "answer", "optionA", "optionA", "a" + i,
                    "optionB", "b", "optionC", "c", "optionD", "d"));
        }
    }

    @Test
    public void weeklyTestOnFridayLoadsRunsAndScores() {
        seedQuestions();
        fragmentQuiz quiz = quiz();
        // The day is declared as Friday directly, so the test does not depend on the date it runs
        // on.
        quiz.testDayDeclarer("Friday");
        idle();
        assertEquals("Successfully Loaded Questions", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        confirm();
        assertEquals("Q1?", text(R.id.question_Text));
        // Seven rounds of answer-A-then-step-right leave Q1 to Q7 correct and Q8 on screen.
        for (int i = 0; i < 7; i++) {
            home.findViewById(R.id.optConA).performClick();
            home.findViewById(R.id.right_layout).performClick();
        }
        // Q8 is answered B, which is wrong. Its number 8 is read from the quiz's own
        // title_message, because the window-wide lookup returns the WEEKLY TEST header.
        home.findViewById(R.id.optConB).performClick();
        assertEquals("8", text(quiz.getView(), R.id.title_message));
        // Stepping left returns to Q7, whose A text a7 is shown.
        home.findViewById(R.id.left_layout).performClick();
        assertEquals("a7", text(R.id.optionA_Text));
        home.findViewById(R.id.btnEndTest).performClick();
        confirm();
        assertEquals("YOUR TEST SCORE:", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        // Seven correct out of fifteen is 46.67 percent, and the dialog is expected to show 46.0%,
        // the whole part only.
        assertEquals("46.0%", dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void weeklyTestScoresWhenTimeRunsOutAcrossAPause() {
        seedQuestions();
        quiz().testDayDeclarer("Friday");
        idle();
        confirm();
        // Pausing and resuming before answering checks that the time limit still ends the test
        // after the activity has been paused.
        controller.pause().resume();
        home.findViewById(R.id.optConA).performClick();
        // Three minutes of main-looper time runs the countdown out. One correct answer out of
        // fifteen is 6.67 percent, shown as 6.0%.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("00:00:01", text(R.id.timerCounter));
        assertEquals("6.0%", dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void weeklyTestWaitsOnOtherDaysAndPromptsBeforeLoading() {
        fragmentQuiz quiz = quiz();
        home.findViewById(R.id.right_layout).performClick();
        home.findViewById(R.id.left_layout).performClick();
        // With no questions loaded, stepping right and then left leaves nav_number at 0.
        assertEquals(0, quiz.nav_number);
        home.findViewById(R.id.btnstartTest).performClick();
        // The start button's first dialog depends on the real weekday, worked out here in English.
        // On a Friday the rest is skipped, because it needs a day that is not the test day.
        boolean friday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()).equals("Friday");
        assertEquals(friday ? "Loading your questions..." : "Start Test", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        if (friday) {
            return;
        }
        // Declaring Monday gives the waiting message and keeps the start button visible.
        quiz.testDayDeclarer("Monday");
        assertEquals("Oops! wait for \n Sunday \n to write your test", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnstartTest).getVisibility());
        // With nothing answered, stepping right and ending the test both give the same
        // attempt-first message; ending gives it only after STOP TEST? is confirmed.
        home.findViewById(R.id.right_layout).performClick();
        assertEquals("Please Attempt the Questions before submittimg", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        home.findViewById(R.id.btnEndTest).performClick();
        assertEquals("STOP TEST?", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        confirm();
        assertEquals("Please Attempt the Questions before submittimg", dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }
}
