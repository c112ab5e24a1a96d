/*
 * Plain data record pairing an id with a question count, a done count and the list of
 * ExamQuestionPart sections, each with a getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

public class ExamAnswerCard {
    private int id;
    private int questions_count;
    /**
     * Stored as supplied; nothing here recomputes it from question_part or checks it against
     * questions_count.
     */
    private int questions_done;
    private List<ExamQuestionPart> question_part;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getQuestions_count() {
        return questions_count;
    }
    public void setQuestions_count(int questions_count) {
        this.questions_count = questions_count;
    }
    public int getQuestions_done() {
        return questions_done;
    }
    public void setQuestions_done(int questions_done) {
        this.questions_done = questions_done;
    }
    public List<ExamQuestionPart> getQuestion_part() {
        return question_part;
    }
    public void setQuestion_part(List<ExamQuestionPart> question_part) {
        this.question_part = question_part;
    }
}
