package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One received class work as parsed from JSON. id is the user's own work id and classworkid the
 * published work. flag: 1 not started, 2 open for an answer, 3 submitted, other not submitted.
 */
public class ClassWorkReceiveInfo {
    private int id;
    private int classworkid;
    private String name;
    private String creatorname;
    private int creatorid;
    private String begintime;
    private String endtime;
    private int flag;
    private boolean isredo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassworkid() {
        return classworkid;
    }

    public void setClassworkid(int classworkid) {
        this.classworkid = classworkid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorname() {
        return creatorname;
    }

    public void setCreatorname(String creatorname) {
        this.creatorname = creatorname;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isIsredo() {
        return isredo;
    }

    public void setIsredo(boolean isredo) {
        this.isredo = isredo;
    }
}
