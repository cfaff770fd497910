/*
 * Wraps one question text with no check on its value; any string, or null, can be set.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 密保问题（编号 "1".."12"）
 */
public class SecurityQuestion implements Serializable {
    private String question;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
