/*
 * Models a reply carrying one self-test: DataBean holds the paper's identity, its timing and
 * scoring state, and per-part progress. Only id, posted and post_time have setters, so they are
 * the only fields that can change after parsing without reflection. The other fields keep whatever
 * the reply supplied, or 0, false and null when a key is absent.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;

import java.util.List;

/**
 * Reply of Test.ashx op=test_info: {"flag":n,"data":{...}}, flag 1 meaning success. data is one
 * self-test; id 0 means the paper has no attempt yet. papaername is spelled as the server sends it.
 */
public class ExamTestResponse {

    private int flag;
    private DataBean data;

    public int getFlag() {
        return flag;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created without an outer ExamTestResponse instance.
     */
    public static class DataBean {
        private int id;
        private int paperid;
        private String papaername;
        private int total_score;
        private int examtime;
        private boolean posted;
        private String post_time;
        private boolean scored;
        private int score;
        private String test_begintime;
        private List<QuestionPartBean> question_part;

        /**
         * An explicit no-argument constructor keeps that form available for reflection-based
         * creation.
         */
        public DataBean() {
        }

        public int getId() {
            return id;
        }

        /**
         * Setting a nonzero id here turns a paper with no attempt (id 0) into one that has an
         * attempt.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getPaperid() {
            return paperid;
        }

        public String getPapaername() {
            return papaername;
        }

        public int getTotal_score() {
            return total_score;
        }

        public int getExamtime() {
            return examtime;
        }

        public boolean isPosted() {
            return posted;
        }

        /**
         * Only posted and post_time can be updated locally. scored and score have no setters and
         * keep their parsed values.
         */
        public void setPosted(boolean posted) {
            this.posted = posted;
        }

        public String getPost_time() {
            return post_time;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public boolean isScored() {
            return scored;
        }

        public int getScore() {
            return score;
        }

        public String getTest_begintime() {
            return test_begintime;
        }

        /**
         * Returns the parsed list itself, or null when the key was absent. Each element is a
         * QuestionPartBean and so carries ExamQuestionPart's fields.
         */
        public List<QuestionPartBean> getQuestion_part() {
            return question_part;
        }

        /**
         * One part of the paper with its progress (name, question_done, question_count,
         * takescore), parsed like ExamQuestionPart. Serializable because the list is handed to
         * the answer screen in a Bundle.
         */
        public static class QuestionPartBean extends ExamQuestionPart {
        }
    }
}
