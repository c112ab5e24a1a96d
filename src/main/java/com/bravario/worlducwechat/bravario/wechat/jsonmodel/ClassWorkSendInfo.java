/*
 * Plain data record with an id and name, begintime and endtime strings, four int counts
 * (correctedcount, recivercount, postedcount, redocount) and an isfinished flag, each with a
 * getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


public class ClassWorkSendInfo {
    private int id;
    private	String	name;
    /**
     * Times are kept as strings and are never parsed here.
     */
    private	String	begintime;
    private	String	endtime;
    /**
     * The counts are stored as given; nothing here checks that they agree with each other or stay
     * non-negative.
     */
    private int correctedcount;
    private int recivercount;
    private	boolean	isfinished;
    private int postedcount;
    private int redocount;

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public int getRedocount() {
        return redocount;
    }

    public void setRedocount(int redocount) {
        this.redocount = redocount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getRecivercount() {
        return recivercount;
    }

    public void setRecivercount(int recivercount) {
        this.recivercount = recivercount;
    }

    public int getPostedcount() {
        return postedcount;
    }

    public void setPostedcount(int postedcount) {
        this.postedcount = postedcount;
    }

    public int getCorrectedcount() {
        return correctedcount;
    }

    public void setCorrectedcount(int correctedcount) {
        this.correctedcount = correctedcount;
    }

    /**
     * The getter reads isIsfinished because the boolean field is named isfinished, and the bean
     * property name comes from this pair.
     */
    public boolean isIsfinished() {
        return isfinished;
    }

    public void setIsfinished(boolean isfinished) {
        this.isfinished = isfinished;
    }
}
