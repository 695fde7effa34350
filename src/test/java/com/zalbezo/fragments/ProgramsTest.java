/*
 * Robolectric tests for the programs screen: its list, the rule that unlocks one program per day,
 * and the intro, lesson, quiz and conclusion steps inside a program. Before each test, three
 * programs are seeded whose x_key values k1 to k3 link them to program_details and quiz; only k1
 * has a lesson and five questions. Progress lives in the preferences next_position and next_time.
 * Launching a lesson writes them and opening a list item reads them, so tests set them to place
 * the user at a stage. open() reuses one activity per test unless programs is cleared.
 */
package com.zalbezo.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.BusinessPrograms;
import com.zalbezo.thegateconsult.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgramsTest extends AppTestCase {

    private BusinessPrograms programs;

    @Before
    public void seedPrograms() {
        // The keys are seeded in order, so Program i is expected at list position i minus 1.
        for (int i = 1; i <= 3; i++) {
            seed("programs/-000000000000000" + i, map("title", "Program " + i, "short_description", "s", "timestamp", "Jan 0" + i,
                    "img_small", "", "content", "Intro " + i, "large_banner", "", "x_key", "k" + i, "conclusion", "Well done " + i));
        }
        seed("program_details/k1/-0000000000000001", map("content", "Step one", "image", ""));
        // Every quiz answer for k1 is A, so option A passes and any other option fails.
        for (int i = 1; i <= 5; i++) {
            seed("quiz/k1/q" + i, map("question", "Question " + i, "answer", "A", "option_a", "a", "option_b", "b", "option_c", "c", "option_d", "d"));
        }
    }

    /**
     * Today plus plusDays in the English MMM dd yyyy form that next_time is compared in; day(1) is
     * tomorrow's date and day(0) is today's.
     */
    private static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).format(c.getTime());
    }

    private View find(int id) {
        return programs.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void open(int position) {
        // The activity is built on the first call only. Setting programs to null makes the next
        // call build a new one, which reads the preferences again.
        if (programs == null) {
            programs = Robolectric.buildActivity(BusinessPrograms.class).setup().get();
            idle();
        }
        RecyclerView list = (RecyclerView) find(R.id.program_listing);
        // Measuring and laying out the list by hand gives the layout manager a view at the
        // position, so findViewByPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getLayoutManager().findViewByPosition(position).performClick();
        idle();
    }

    /**
     * Taps an option, checks the result dialog's title and confirms it, so the quiz moves to its
     * next step.
     */
    private void answer(int option, String title) {
        find(option).performClick();
        assertEquals(title, dialogText(cn.pedant.SweetAlert.R.id.title_text));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    @Test
    public void firstProgramRunsIntroLessonTestAndConclusionOnToTheCertificate() {
        open(0);
        assertEquals("Program 1", text(R.id.tutorial_title));
        assertEquals("Intro 1", text(R.id.tutorial_content));
        find(R.id.btnLaunchLesson).performClick();
        idle();
        // Launching the first lesson records program index 1 as next and tomorrow as the day it
        // opens.
        assertEquals("1", prefs().getString("next_position", ""));
        assertEquals(day(1), prefs().getString("next_time", ""));
        RecyclerView lesson = (RecyclerView) find(R.id.lessonList);
        lesson.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lesson.layout(0, 0, 1080, 4000);
        // The lesson row shows the content seeded under program_details/k1.
        assertEquals("Step one", ((TextView) lesson.getLayoutManager().findViewByPosition(0).findViewById(R.id.lesson_content)).getText().toString());
        find(R.id.btnGotoTest).performClick();
        idle();
        assertEquals("Question 1", text(R.id.displayQuestion));
        // Q1 answered A passes. Q2 answered B fails, and the dialog names A. Q3 and Q4 pass. Q5
        // answered C fails, and as the last of five questions it leads to the conclusion all the
        // same.
        answer(R.id.optionA, "PASS!!!");
        find(R.id.optionB).performClick();
        assertEquals("Option A is the correct answer", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        answer(R.id.optionA, "PASS!!!");
        answer(R.id.optionA, "PASS!!!");
        assertEquals("Question 5", text(R.id.displayQuestion));
        answer(R.id.optionC, "WRONG ANSWER!!!");
        assertTrue(programs.getFragmentManager().findFragmentById(R.id.program_container) instanceof Fragment_Program_Conclusion);
        assertEquals("Well done 1", text(R.id.conclusion_text));
        find(R.id.btnCertificate).performClick();
        assertEquals(Certificate.class.getName(), shadowOf(programs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testIgnoresTapsOnQuestionsNotYetArrived() {
        // Today as next_time lets program index 1 open at once; its key k2 has no quiz yet.
        prefs().edit().putString("next_position", "1").putString("next_time", day(0)).commit();
        open(1);
        find(R.id.btnLaunchLesson).performClick();
        idle();
        find(R.id.btnGotoTest).performClick();
        idle();
        // With no questions, an answer tap and a step right both leave the counter at 1.
        find(R.id.optionA).performClick();
        find(R.id.right_layout).performClick();
        assertEquals("1", text(R.id.title_message));
        // A question seeded while the quiz is open arrives live and can be answered; as the only
        // question, it leaves the counter at 1.
        seed("quiz/k2/q1", map("question", "Only one", "answer", "A", "option_a", "a", "option_b", "b", "option_c", "c", "option_d", "d"));
        answer(R.id.optionA, "PASS!!!");
        assertEquals("1", text(R.id.title_message));
    }

    @Test
    public void listOpensOnlyWhatProgressAllows() {
        open(1);
        // With no progress stored, index 1 asks the user to start from the first program.
        assertEquals("Oops! You must start from the first Lesson", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        // With index 1 due tomorrow, that item waits. Index 2 is refused because it follows a
        // program that is not yet open. Index 0 still opens, and relaunching it writes the same
        // two values again.
        prefs().edit().putString("next_position", "1").putString("next_time", day(1)).commit();
        open(1);
        assertEquals("Oops! Your next program starts in 24 hours' time", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        open(2);
        assertEquals("This Program comes up after the previous program ", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        open(0);
        find(R.id.btnLaunchLesson).performClick();
        idle();
        assertEquals("1", prefs().getString("next_position", ""));
        assertEquals(day(1), prefs().getString("next_time", ""));
    }

    @Test
    public void nextDayIsKeptInTheDeviceLanguageTheListReads() {
        Locale before = Locale.getDefault();
        // This changes the default locale for the whole JVM, so the finally block restores it for
        // the tests that follow. next_time is written and read back under this locale, and the
        // list must still see it as tomorrow.
        Locale.setDefault(Locale.CHINA);
        try {
            open(0);
            find(R.id.btnLaunchLesson).performClick();
            idle();
            // Clearing programs makes open() build a new activity, which reads the stored date
            // back.
            programs = null;
            open(1);
            assertEquals("Oops! Your next program starts in 24 hours' time", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void nextProgramOpensOnceItsDayHasCome() {
        prefs().edit().putString("next_position", "1").putString("next_time", day(0)).commit();
        open(1);
        // Opening a program adds one back stack entry to the program screen.
        assertEquals(1, programs.getFragmentManager().getBackStackEntryCount());
        assertEquals("Program 2", text(R.id.tutorial_title));
        find(R.id.btnLaunchLesson).performClick();
        idle();
        // Launching this program's lesson moves next_position on to 2.
        assertEquals("2", prefs().getString("next_position", ""));
    }
}
