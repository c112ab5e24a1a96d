/*
 * Holds a receiver's answer and the grader's correction as mutable state. Text fields have
 * setters, score is kept as the server's string, and isscored is read-only. The answer's files
 * live in workAttach and the correction's files in inspectAttach.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One receiver's answer to a class work and its correction. reply and comment are HTML; score
 * stays as the server's string. The two attachment holders are filled on the client and are never
 * null.
 */
public class ClassWorkUserWork {
    private int id;
    private String reply;
    private String comment;
    private String score;
    /**
     * No setter, so only parsing sets this flag; a client change to score does not flip it.
     */
    private boolean isscored;
    /**
     * workAttach can only be filled in place, while inspectAttach can also be replaced whole.
     * Passing null to setInspectAttach would break the never-null rule stated above.
     */
    private ClassWorkAttach workAttach = new ClassWorkAttach();
    private ClassWorkAttach inspectAttach = new ClassWorkAttach();

    public ClassWorkUserWork() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isIsscored() {
        return isscored;
    }

    public ClassWorkAttach getWorkAttach() {
        return workAttach;
    }

    public ClassWorkAttach getInspectAttach() {
        return inspectAttach;
    }

    public void setInspectAttach(ClassWorkAttach inspectAttach) {
        this.inspectAttach = inspectAttach;
    }
}
