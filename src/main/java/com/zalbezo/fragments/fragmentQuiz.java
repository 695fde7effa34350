/*
 * Runs a timed 15-question multiple-choice test on one screen. The start button checks the weekday
 * and, if allowed, reads nodes Q1 to Q15 under "Test" from Firebase into six parallel lists, then
 * shows question one and starts the countdown. Tapping an option records a tag in picked at the
 * current nav_number and highlights that button, while the side layouts step nav_number back and
 * forth and restore the stored highlight. The test is scored when the user confirms the stop
 * dialog or when the countdown reaches 00:00:01, and the score dialog leads back to Home.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalbezo.models.Test;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class fragmentQuiz extends Fragment {


    /**
     * Tappable containers, one per option; their listeners write the pick, while the optA..optD
     * buttons inside them only show the highlight.
     */
    RelativeLayout optConA,optConB,optConC,optConD;
    Button optA,optB,optC,optD;
    /**
     * Root of the Firebase database; the question reads go to its Test/Q1..Q15 children.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    //CounterTime
    CountDownTimer timer;
    /** True from the start of the test until it is scored, so that a resume carries on the countdown. */
    boolean timing = false;
    /**
     * Shows the remaining time as 00:MM:SS, where MM comes from init_min and SS from the running
     * 60-second timer.
     */
    TextView timerCounter;
    /**
     * Parallel lists filled together per question, so one index gives a question's text, answer
     * and four options.
     */
    List<String> lst_question,lst_answer,lst_optiona,lst_optionb,lst_optionc,lst_optiond;

    TextView title_message;
    TextView optionA_Text,optionB_Text,optionC_Text,optionD_Text,question_Text;
    Button btnStartTest,btnEndTest;
    RelativeLayout left_layout,right_layout;

    //integers
    int question_number=1,init_min=2;
    /**
     * Child keys read from the Test node, one per question; there are 15, matching picked and the
     * hard-coded 15 in scoring.
     */
    String[] st_q = {"Q1","Q2","Q3","Q4","Q5","Q6","Q7","Q8","Q9","Q10","Q11","Q12","Q13","Q14","Q15"};
    /**
     * Counts completed question reads; the success dialog appears only when it reaches 15.
     */
    int q_count_return = 0;
    /**
     * Zero-based index of the question on screen. It selects the slot in picked, where "" means
     * unanswered and otherwise holds optionA..optionD.
     */
    public int nav_number = 0;
    //results
    String[] picked={"","","","","","","","","","","","","","",""};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_quiz, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        optConA = view.findViewById(R.id.optConA);
        optConB = view.findViewById(R.id.optConB);
        optConC = view.findViewById(R.id.optConC);
        optConD = view.findViewById(R.id.optConD);
        optA = view.findViewById(R.id.optA);
        optB = view.findViewById(R.id.optB);
        optC = view.findViewById(R.id.optC);
        optD = view.findViewById(R.id.optD);

        // Each tap overwrites the pick for the current question, so the last option tapped counts.
        // Taps before loading write to slot 0.
        optConA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonColor(optA);
                picked[nav_number] = "optionA";
            }
        });
        optConB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonColor(optB);
                picked[nav_number] = "optionB";
            }
        });
        optConC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonColor(optC);
                picked[nav_number] = "optionC";
            }
        });
        optConD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonColor(optD);
                picked[nav_number] = "optionD";
            }
        });

        lst_question = new ArrayList<>();
        lst_answer = new ArrayList<>();
        lst_optiona = new ArrayList<>();
        lst_optionb = new ArrayList<>();
        lst_optionc = new ArrayList<>();
        lst_optiond = new ArrayList<>();

        title_message = view.findViewById(R.id.title_message);
        timerCounter = view.findViewById(R.id.timerCounter);
        optionA_Text = view.findViewById(R.id.optionA_Text);
        optionB_Text = view.findViewById(R.id.optionB_Text);
        btnStartTest = view.findViewById(R.id.btnstartTest);
        btnEndTest = view.findViewById(R.id.btnEndTest);
        optionC_Text = view.findViewById(R.id.optionC_Text);
        optionD_Text = view.findViewById(R.id.optionD_Text);
        question_Text = view.findViewById(R.id.question_Text);
        left_layout = view.findViewById(R.id.left_layout);
        right_layout = view.findViewById(R.id.right_layout);


        // Steps back one question. At index 0 nothing happens, so no exception can reach here.
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParametersMoving("left");
            }
        });

        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // setQuestionAndOptions throws when the lists are not yet loaded, which is caught
               // and shown as a warning instead.
               try {
                   setParametersMoving("right");
               } catch (Exception e){
                   Error("Test","Please Attempt the Questions before submittimg");
               }
            }
        });

        btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //calling starting method
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH); // full name of the day of the week
                Date d = new Date();
                String day = sdf.format(d);
                testDayDeclarer(day);

            }
        });

        btnEndTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSubmission();
            }
        });

        // One minute in one-second ticks; onFinish restarts it, and init_min counts the minutes
        // shown, so with init_min starting at 2 the display runs 00:02:59 down to 00:00:01, about
        // three minutes in all.
        timer = new CountDownTimer(60000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Two-digit seconds (10 to 59) are shown as they are; the else branch pads one
                // digit with a zero, e.g. 7 seconds gives "00:01:07".
                if (String.valueOf(millisUntilFinished/1000).length() > 1){
                    // init_min is padded the same way, so a minute of 2 shows as "02".
                    if (String.valueOf(init_min).length() > 1){
                        timerCounter.setText("00:"+String.valueOf(init_min)+":" +String.valueOf(millisUntilFinished/1000));
                    }else {
                        timerCounter.setText("00:0"+String.valueOf(init_min)+":" +String.valueOf(millisUntilFinished/1000));
                    }

                    // At one second left the text has already been set with the old minute, so
                    // "00:02:01" is shown before init_min drops to 1 and the next run starts at
                    // 00:01:59.
                    if ((millisUntilFinished/1000) == 1){
                        init_min = init_min-1;
                        newTimer();
                    }
                } else {
                    if (String.valueOf(init_min).length()>1){
                        timerCounter.setText("00:"+String.valueOf(init_min)+":0" +String.valueOf(millisUntilFinished/1000));
                    } else {
                        timerCounter.setText("00:0"+String.valueOf(init_min)+":0" +String.valueOf(millisUntilFinished/1000));
                    }

                    if ((millisUntilFinished/1000) == 1){
                        init_min = init_min -1;
                        newTimer();
                    }
                }

                // The end is detected from the displayed text: on the third run init_min is 0, so
                // second one shows "00:00:01" and scoring starts. Cancelling here stops onFinish
                // from starting another minute.
                if(timerCounter.getText().equals("00:00:01")){

                    calculateScore();
                    timer.cancel();
                    timing = false;
                }
            }

            @Override
            public void onFinish() {
                // Starts a fresh 60-second run, so each minute's display follows the decremented
                // init_min.
                timer.start();
            }
        };
    }

    public void newTimer(){
        new CountDownTimer(1000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                timer.start();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the fragment is not in the foreground; onResume starts it again.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A test under way carries on its countdown, from the start of the current minute.
        if (timing) {
            timer.start();
        }
    }

    //Download Questions
    public void downloadAllQuestions(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#03DBDA"));
        pDialog.setTitleText("Loading your questions...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Each question node is read once, on its own. Results arrive in callback order,
        // and each one appends to all six lists together, so one index holds one question's text,
        // answer and options.
        for (String s : st_q) {
            ref.child("Test").child(s).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Test test = dataSnapshot.getValue(Test.class);

                    lst_question.add(test.getQuestion());
                    lst_answer.add(test.getAnswer());
                    lst_optiona.add(test.getOptionA());
                    lst_optionb.add(test.getOptionB());
                    lst_optionc.add(test.getOptionC());
                    lst_optiond.add(test.getOptionD());

                    // A failed read goes to onCancelled and never increments this count, so the
                    // test cannot start unless all 15 reads succeed.
                    q_count_return++;

                    if (q_count_return == 15) {
                        pDialog.cancel();
                        final SweetAlertDialog mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                        mDialog.setTitleText("Successfully Loaded Questions");
                        mDialog.setCancelable(false);
                        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The test starts only on this confirm: the first question is
                                // shown, the index is reset, and timing is set before the timer
                                // starts so that onResume resumes it.
                                setQuestionAndOptions(0);
                                nav_number = 0;
                                timing = true;
                                timer.start();
                                mDialog.cancel();
                            }
                        });
                        mDialog.show();

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Closes the progress dialog so the screen is not blocked; the lists keep
                    // whatever reads have already arrived.
                    pDialog.cancel();
                }
            });
        }
    }

    /**
     * The title shows the one-based number, e.g. index 4 shows "5". An index beyond the loaded
     * lists throws IndexOutOfBoundsException.
     */
    public void setQuestionAndOptions(int i){
        title_message.setText(String.valueOf(i+1));
        question_Text.setText(lst_question.get(i));
        optionA_Text.setText(lst_optiona.get(i));
        optionB_Text.setText(lst_optionb.get(i));
        optionC_Text.setText(lst_optionc.get(i));
        optionD_Text.setText(lst_optiond.get(i));
    }

    /**
     * Accepts only "left" or "right"; any other string changes nothing.
     */
    public void setParametersMoving(String m){
        if (m.equals("left")){
            // Index 0 is the first question, so there is nothing before it.
            if (nav_number != 0){
                nav_number--;
                setQuestionAndOptions(nav_number);
                selectedOptions();
            }
        }
        if (m.equals("right")){
            // Stops at 13 so the increment never goes past 14, the last valid index into picked
            // and the lists. The index moves only once the next question is shown, so a throw
            // before the questions have loaded leaves it where it was.
            if (nav_number <=13){
                setQuestionAndOptions(nav_number + 1);
                nav_number++;
                // Called after the index moves, so the highlight matches the newly shown
                // question's stored pick.
                selectedOptions();
            }
        }
    }

    /**
     * Sets all four option buttons back to the unselected style, white text on the unclicked
     * background.
     */
    public void defaultAllButtons(){
        optA.setTextColor(getResources().getColor(R.color.white));
        optA.setBackgroundResource(R.drawable.custom_round_button_unclicked);
        optB.setTextColor(getResources().getColor(R.color.white));
        optB.setBackgroundResource(R.drawable.custom_round_button_unclicked);
        optC.setTextColor(getResources().getColor(R.color.white));
        optC.setBackgroundResource(R.drawable.custom_round_button_unclicked);
        optD.setTextColor(getResources().getColor(R.color.white));
        optD.setBackgroundResource(R.drawable.custom_round_button_unclicked);
    }

    /**
     * Clearing all buttons first keeps at most one option highlighted at a time.
     */
    public void changeButtonColor(Button btn){
        defaultAllButtons();
        btn.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn.setBackgroundResource(R.drawable.custom_round_button);
    }


    /**
     * Shows the stored pick for the current question; an empty slot clears every highlight, and
     * any other value highlights the matching button.
     */
    public void selectedOptions(){
        if (picked[nav_number].equals("")){
            defaultAllButtons();
        }
        if (picked[nav_number].equals("optionA")){
            changeButtonColor(optA);
        }
        if(picked[nav_number].equals("optionB")){
            changeButtonColor(optB);
        }
        if(picked[nav_number].equals("optionC")){
            changeButtonColor(optC);
        }
        if(picked[nav_number].equals("optionD")){
            changeButtonColor(optD);
        }
    }

    /**
     * Vibrates for half a second, then counts matches between each picked tag and the stored
     * answer at the same index.
     */
    public void calculateScore(){

        Vibrator vibz = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibz.vibrate(500);
        int score =0;
        int total_questions = 15;

        // A point is counted only where the stored answer string equals the picked tag, such as
        // "optionB". If fewer than 15 answers loaded, get() throws before any dialog appears.
        for (int scoreCounter = 0;scoreCounter < 15; scoreCounter++){
            if(picked[scoreCounter].equals(lst_answer.get(scoreCounter))){
                score++;
            }
        }


        // The division is done in int before widening, so 7 correct gives 700/15 = 46 and the
        // dialog shows "46.0%".
        double totalscore = (score * 100)/total_questions;

        SweetAlertDialog rDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.NORMAL_TYPE);
        rDialog.setTitleText("YOUR TEST SCORE:");
        rDialog.setContentText(String.valueOf(totalscore)+"%");
        rDialog.setCancelable(true);
        rDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // Confirming the score opens Home with a fade transition; the score itself is only
                // shown in the dialog.
                startActivity(new Intent(getActivity(),Home.class));
                getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        rDialog.show();

    }

    /**
     * Asks the user to confirm before ending the test; cancelling closes the dialog and leaves the
     * timer running.
     */
    public void validateSubmission(){
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("STOP TEST?")
                .setContentText("Your test will be terminated now and you'll be scored")
                .setCancelText("CANCEL")
                .setConfirmText("OK")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The timer is stopped and timing cleared before scoring, so the countdown
                        // cannot score a second time and onResume will not restart it.
                        timer.cancel();
                        timing = false;
                        try {
                            // Throws when the answers are not all loaded, for example when the
                            // test was never started; the catch shows a warning instead.
                            calculateScore();
                        } catch (Exception e){
                            Error("Test","Please Attempt the Questions before submittimg");
                        }

                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Shows a warning with the given title and message; both of its buttons only close the dialog.
     */
    public void Error(String title,String message){
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("OK")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Compares day with "Friday" exactly. On a match it starts loading, and any other day only
     * shows an information dialog.
     */
    public void testDayDeclarer(String day){
        if (day.equals("Friday")){
            downloadAllQuestions();
            // Hides the start button so another tap cannot begin a second round of reads.
            btnStartTest.setVisibility(View.INVISIBLE);
        }
        else {
            SweetAlertDialog rDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.NORMAL_TYPE);
            rDialog.setTitleText("Start Test");
            rDialog.setContentText("Oops! wait for \n Sunday \n to write your test");
            rDialog.setCancelable(true);
            rDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            rDialog.show();
        }
    }




}
