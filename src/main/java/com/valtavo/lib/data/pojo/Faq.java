package com.valtavo.lib.data.pojo;

/** One FAQ entry. */
public class Faq {
    public String question;
    public String answer;
}
