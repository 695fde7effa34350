/*
 * Holds one test question with its answer and four options. The empty constructor and the getters
 * let a Firebase snapshot be mapped into it by property name, so the field names must match the
 * stored keys.
 */
package com.zalbezo.models;

/** One question of the weekly test, read from Test/<Qn>. */
public class Test {
    private String question;
    private String answer;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;

    public Test() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }
}
