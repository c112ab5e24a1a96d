/*
 * Holds one exam answer, made of an int type and id, a done flag and an untyped answer value, and
 * turns stored answers into display text. Choice answers are option numbers counted from 1, which
 * getIntegerToString maps onto letters starting at A; getAnswerStr picks a cast by type and joins
 * list answers with " | ".
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamAnswer implements Serializable{
    /**
     * Equals 64, so adding an option number gives its letter: 1 becomes A and 3 becomes C.
     */
    public static final int ASCII_ONE_ACASE_LENGTH = 'A' - 1;
    public static final int TRUEORFALSE_TRUE = 1;
    public static final int TRUEORFALSE_FALSE = 0;
    private int type;
    private int id;
    private boolean done;
    /**
     * Its runtime type depends on type, as the casts in getAnswerStr expect: a Double, a list of
     * Double, a list of String or a String.
     */
    private Object answer;


    public ExamAnswer(){

    }
    public ExamAnswer(int type, int id, boolean done, Object answer) {
        this.type = type;
        this.id = id;
        this.done = done;
        this.answer = answer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Object getAnswer() {
        return answer;
    }

    public void setAnswer(Object answer) {
        this.answer = answer;
    }

    // type 1: one option number, 2/3: list of option numbers,
    // 4: true/false flag, 5: list of text answers, otherwise plain text
    public static String getAnswerStr(Object answer,int type) {
        String answerStr = "";
        // A null answer gives an empty string for every type.
        if (answer == null) {
            return answerStr;
        }
        if (type == 1) {
            answerStr = getIntegerToString((Double) answer);
        } else if (type == 2 || type == 3) {
            @SuppressWarnings("unchecked")
            ArrayList<Double> answerArr = (ArrayList<Double>) answer;
            // Every element except the last is followed by the separator, so [1.0, 3.0] becomes "A
            // | C".
            for (int i = 0; i < answerArr.size(); i++) {
                if (i != answerArr.size() - 1) {
                    answerStr += getIntegerToString(answerArr.get(i)) + " | ";
                } else {
                    answerStr += getIntegerToString(answerArr.get(i));
                }
            }
        } else if (type == 4) {
            Integer answerId = ((Double)answer).intValue();
            // A value of 1 yields 正确, and any other number yields 错误.
            answerStr = answerId == 1 ? "正确" : "错误";
        } else if (type == 5) {
            @SuppressWarnings("unchecked")
            ArrayList<String> answerArr = (ArrayList<String>) answer;
            for (int i = 0; i < answerArr.size(); i++) {
                if (i != answerArr.size() - 1) {
                    answerStr += answerArr.get(i) + " | ";
                } else {
                    answerStr += answerArr.get(i);
                }
            }
        }  else {
            answerStr = (String) answer;
        }
        return answerStr;
    }

    public static String getIntegerToString(Integer intKey) {
        char c = (char) (intKey + ASCII_ONE_ACASE_LENGTH);
        return String.valueOf(c);
    }

    public static String getIntegerToString(Double doubleKey) {
        // intValue truncates, so 2.9 becomes 2 and then B.
        int j = doubleKey.intValue();
        char c = (char) (j + ASCII_ONE_ACASE_LENGTH);
        return String.valueOf(c);
    }
}
