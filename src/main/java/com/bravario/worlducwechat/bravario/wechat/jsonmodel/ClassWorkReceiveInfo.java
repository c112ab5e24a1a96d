/*
 * A read-only row in a user's list of received class works. It has getters only, so parsing fills
 * it and callers just read it.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One received class work as parsed from JSON. id is the user's own work id and classworkid the
 * published work. flag: 1 not started, 2 open for an answer, 3 submitted, other not submitted.
 */
public class ClassWorkReceiveInfo {
    /**
     * The two ids point at different records: id is this user's own copy and classworkid is the
     * shared work. Passing one where the other is expected addresses the wrong record.
     */
    private int id;
    private int classworkid;
    private String name;
    private String creatorname;
    private int creatorid;
    private String begintime;
    private String endtime;
    /**
     * Any branch on flag must treat every unnamed value alike, as not submitted. A switch with no
     * default case would drop them.
     */
    private int flag;
    /**
     * Stays false when the server sends no value, the Java default.
     */
    private boolean isredo;

    public int getId() {
        return id;
    }

    public int getClassworkid() {
        return classworkid;
    }

    public String getName() {
        return name;
    }

    public String getCreatorname() {
        return creatorname;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isIsredo() {
        return isredo;
    }
}
