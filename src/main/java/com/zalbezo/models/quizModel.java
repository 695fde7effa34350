/*
 * One multiple-choice question with its answer and four options, filled by Firebase through the
 * empty constructor. The option fields use underscores, such as option_a, unlike Test's optionA,
 * so the two types map different stored key names.
 */
package com.zalbezo.models;

/** One question of a program test, read from quiz/<tutorial_key>/<key>. */
public class quizModel {
    private String question;
    private String answer;
    private String option_a;
    private String option_b;
    private String option_c;
    private String option_d;

    public quizModel() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getOption_a() {
        return option_a;
    }

    public String getOption_b() {
        return option_b;
    }

    public String getOption_c() {
        return option_c;
    }

    public String getOption_d() {
        return option_d;
    }
}
