/*
 * Mutable visitor record in which every field stays a string, including IDs and the visit time.
 * Any numeric comparison or sorting by time therefore needs the caller to parse the values first.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 访客信息，所有值按服务器返回的字符串保存
 */
public class FkInfo {
    private String id;
    /**
     * 访客ID
     */
    private String visitorid;
    /**
     * 访客名称
     */
    private String visitorname;
    /**
     * 访客头像地址
     */
    private String headpic_small;
    /**
     * 访问时间
     */
    private String visittime;

    public void setId(String id) {
        this.id = id;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public String getVisitorname() {
        return visitorname;
    }

    public void setVisitorname(String visitorname) {
        this.visitorname = visitorname;
    }

    public String getHeadpic_small() {
        return headpic_small;
    }

    public void setHeadpic_small(String headpic_small) {
        this.headpic_small = headpic_small;
    }

    /**
     * Returns the visit time text exactly as it was set, with no format assumed; it is null if
     * never set.
     */
    public String getVisittime() {
        return visittime;
    }

    public void setVisittime(String visittime) {
        this.visittime = visittime;
    }
}
