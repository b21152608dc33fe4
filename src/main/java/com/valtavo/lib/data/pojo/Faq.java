package com.valtavo.lib.data.pojo;

/** One FAQ entry. */
public class Faq {
    public String question;
    public String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
