/*
 * Serializable, cloneable record of one question part: its type, subject and name, order, counts,
 * per-question score and its list of ExamQuestion items, plus scored, takescore and question_done.
 * clone copies the part and each of its questions, so edits to a copy's list do not reach the
 * original. isObjectiveItem classifies a part type as objective when it is 1 to 4.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamQuestionPart implements Cloneable, Serializable {
    private int type;
    private String subjectname;
    private String name;
    private List<ExamQuestion> questions;
    private int order;
    private int question_count;
    private int question_score;

    /**
     * These three are set independently; nothing here derives them from the questions list.
     */
    private boolean scored;
    private int takescore;
    private int question_done;

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public boolean isScored() {
        return scored;
    }

    public void setScored(boolean scored) {
        this.scored = scored;
    }

    public List<ExamQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ExamQuestion> questions) {
        this.questions = questions;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public int getQuestion_score() {
        return question_score;
    }

    public void setQuestion_score(int question_score) {
        this.question_score = question_score;
    }

    public int getQuestion_done() {
        return question_done;
    }

    public void setQuestion_done(int question_done) {
        this.question_done = question_done;
    }

    public int getTakescore() {
        return takescore;
    }

    public void setTakescore(int takescore) {
        this.takescore = takescore;
    }

    @Override
    public Object clone() {
        ExamQuestionPart stu = null;
        try{
            // super.clone copies every field, including the questions reference, which the next
            // lines replace.
            stu = (ExamQuestionPart)super.clone();
            List<ExamQuestion> list2 = new ArrayList<ExamQuestion>();
            // questions must be non-null here, or the loop throws NullPointerException; each
            // element is copied by its own clone method.
            for (ExamQuestion examQuestion : questions) {
                list2.add((ExamQuestion)examQuestion.clone());
            }
            stu.setQuestions(list2);
        }catch(CloneNotSupportedException e) {
            // The exception is only printed, and whatever stu holds at that point is returned.
            e.printStackTrace();
        }
        return stu;
    }

    // question types 1 to 4 are the objective (choice and true/false) ones
    public static boolean isObjectiveItem(int type) {
        // Type 5 or 0, for example, returns false.
        if (type == 1 || type == 3 || type == 2
                || type == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same test to the part's own type; a null part throws NullPointerException.
     */
    public static boolean isObjectiveItem(ExamQuestionPart examQuestionPart) {
        if (examQuestionPart.getType() == 1
                || examQuestionPart.getType() == 3
                || examQuestionPart.getType() == 2
                || examQuestionPart.getType() == 4) {
            return true;
        } else {
            return false;
        }
    }
}
