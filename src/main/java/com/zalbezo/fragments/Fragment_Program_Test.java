/*
 * Runs a five-question multiple-choice quiz for the program whose key arrives in the tutorial_key
 * argument, loading it from the "quiz" node of the Firebase database. saveAllQuizKey lists the
 * quiz's child keys and calls getQuestion for each one. getQuestion appends that question's text,
 * four options and answer to parallel lists at the same index, and once five have arrived
 * displayInfo shows the entry at globalCount. Tapping an option checks its letter against the
 * answer at globalCount and opens Message, whose confirm button moves to the next question or,
 * after the fifth, replaces this screen with the conclusion. The left and right areas step
 * globalCount back and forward without answering.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalbezo.models.quizModel;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Program_Test extends Fragment {

    /**
     * Names the quiz under the quiz node; it is taken from the tutorial_key argument.
     */
    String key = "";
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Keys of the quiz's questions in the order the snapshot listed them; saveAllQuizKey fills it.
     */
    List<String> quiz_keys ;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Index of the question on screen, from 0 to 4. The option handlers, both navigation areas,
     * Message and displayInfo all read or change it.
     */
    int globalCount = 0;
    /**
     * Parallel lists: index i of each holds one field of the same question, so getQuestion appends
     * to all six together. Their order is the order in which the question reads complete, which
     * need not match quiz_keys.
     */
    List<String> answer, option_a, option_b, option_c, option_d, question;
    String conclusion = "";
    LinearLayout optionA, optionB, optionC, optionD;
    TextView  displayOptionA,displayOptionB, displayOptionC, displayOptionD, displayQuestion;
    TextView title_message;

    RelativeLayout layout_left, layout_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_test, container, false);

        // getArguments must be non-null with tutorial_key set, as Fragment_Program_List's bundle
        // provides. conclusion is handed on later to the conclusion fragment.
        key = getArguments().getString("tutorial_key");
        conclusion = getArguments().getString("conclusion");
        quiz_keys = new ArrayList<>();
        answer = new ArrayList<>();
        option_a = new ArrayList<>();
        option_b = new ArrayList<>();
        option_c = new ArrayList<>();
        option_d = new ArrayList<>();
        question = new ArrayList<>();

        pref = getActivity().getSharedPreferences(
                "facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        editor.commit();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are bound here, before saveAllQuizKey runs at the end, so the database
        // callbacks can reach displayQuestion and the option texts.
        optionA = (LinearLayout)view.findViewById(R.id.optionA);
        optionB = (LinearLayout)view.findViewById(R.id.optionB);
        optionC = (LinearLayout)view.findViewById(R.id.optionC);
        optionD = (LinearLayout)view.findViewById(R.id.optionD);

        displayOptionA = (TextView)view.findViewById(R.id.displayOptionA);
        displayOptionB = (TextView)view.findViewById(R.id.displayOptionB);
        displayOptionC= (TextView)view.findViewById(R.id.displayOptionC);
        displayOptionD = (TextView)view.findViewById(R.id.displayOptionD);
        displayQuestion = (TextView)view.findViewById(R.id.displayQuestion);

        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answers are stored as one letter and compared exactly, so the match is
                // case-sensitive. A tap before the question's answer has arrived does nothing.
                if(answer.size()<=globalCount){return;}
                if(answer.get(globalCount).equals("A")){
                    Message("PASS!!!", "CORRECT!!!");
                } else {
                    Message("WRONG ANSWER!!!", "Option " + answer.get(globalCount) + " is the correct answer");
                }
            }
        });

        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(answer.size()<=globalCount){return;}
                if(answer.get(globalCount).equals("B")){
                    Message("PASS!!!", "CORRECT!!!");
                } else {
                    Message("WRONG ANSWER!!!", "Option " + answer.get(globalCount) + " is the correct answer");
                }
            }
        });

        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(answer.size()<=globalCount){return;}
                if(answer.get(globalCount).equals("C")){
                    Message("PASS!!!", "CORRECT!!!");
                } else {
                    Message("WRONG ANSWER!!!", "Option " + answer.get(globalCount) + " is the correct answer");
                }
            }
        });

        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(answer.size()<=globalCount){return;}
                if(answer.get(globalCount).equals("D")){
                    Message("PASS!!!", "CORRECT!!!");
                } else {
                    Message("WRONG ANSWER!!!", "Option " + answer.get(globalCount) + " is the correct answer");
                }
            }
        });

        title_message = (TextView)view.findViewById(R.id.title_message);

        layout_left = (RelativeLayout)view.findViewById(R.id.left_layout);
        layout_right = (RelativeLayout)view.findViewById(R.id.right_layout);
        layout_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back stops at index 0; the counter shows globalCount plus one as the
                // question number.
                if(globalCount>0){
                    globalCount-=1;
                    displayInfo(globalCount);
                    title_message.setText(String.valueOf(globalCount+1));
                }
            }
        });

        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upper bound of 4 assumes exactly five questions, matching the size check in
                // getQuestion. It moves on only to a question that has arrived.
                if(globalCount<4 && globalCount+1<question.size()){
                    globalCount+=1;
                    displayInfo(globalCount);
                    title_message.setText(String.valueOf(globalCount+1));
                }
            }
        });

     // Started last, so every view and listener exists before any question data comes in.
     saveAllQuizKey();
    }


    /**
     * Shows a blocking progress dialog, then listens on quiz/key and starts one getQuestion read
     * for each child. addValueEventListener stays registered, so each later change to the quiz
     * runs the loop again and appends again.
     */
    public void saveAllQuizKey(){
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Downloading Questions...");
        dialog.show();

        ref.child("quiz").child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Dismissed on the first snapshot, before the question reads finish;
                // setCancelable(false) means the user cannot close it sooner.
                dialog.dismiss();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    quiz_keys.add(child.getKey());
                    getQuestion(child.getKey());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Reads one question under quiz/key/question_key and appends its fields to the parallel lists.
     */
    public void getQuestion(String question_key){

        ref.child("quiz").child(key).child(question_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot's fields onto quizModel through its bean properties.
                quizModel model = dataSnapshot.getValue(quizModel.class);
                option_a.add(model.getOption_a());
                option_b.add(model.getOption_b());
                option_c.add(model.getOption_c());
                option_d.add(model.getOption_d());
                answer.add(model.getAnswer());
                question.add(model.getQuestion());

                // The first display happens only when the fifth question arrives. With fewer than
                // five nothing is shown, and a sixth arrival does not redraw.
                if(question.size()==5){
                    displayInfo(globalCount);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sets the question and its four options for index i; i must be below question.size(), or get
     * throws. String.valueOf shows a null field as the text "null".
     */
    public void displayInfo(int i){
        displayQuestion.setText(String.valueOf(question.get(i)));

       displayOptionA.setText(String.valueOf(option_a.get(i)));
        displayOptionB.setText(String.valueOf(option_b.get(i)));
        displayOptionC.setText(String.valueOf(option_c.get(i)));
        displayOptionD.setText(String.valueOf(option_d.get(i)));
    }


    /**
     * Confirm advances to the next question once it has arrived. Confirm on the last one (index 4)
     * replaces this screen with the conclusion. Cancel only closes the dialog.
     */
    public void Message(String title, String message){
        SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        alert.setTitleText(title)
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
                        // Uses the same bound as the right area. Example: confirming on index 2
                        // with five loaded moves to index 3, and the counter shows 4.
                        if(globalCount<4 && globalCount+1<question.size()){
                            globalCount+=1;
                            displayInfo(globalCount);
                            title_message.setText(String.valueOf(globalCount+1));
                        }
                        else if(globalCount==4){
                           addFragment(Fragment_Program_Conclusion.class, conclusion);
                        }
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Creates fragmentClass, passes bundleString under the "conclusion" key, and replaces the
     * contents of program_container with an animation. Nothing is added to the back stack, so Back
     * does not return to the quiz.
     */
    public void addFragment(Class fragmentClass, String bundleString) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("conclusion", bundleString);
        try {
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }

        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();
        transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
        transaction.replace(R.id.program_container, fragment);
        transaction.commit();

    }
}
