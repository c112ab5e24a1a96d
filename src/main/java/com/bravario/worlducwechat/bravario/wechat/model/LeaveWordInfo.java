/*
 * Mutable holder for one message-board entry or one reply. A top-level entry holds its replies in
 * childList, which uses the same type, and level tells the two apart. The permission and status
 * fields keep the server's 0/1 ints rather than booleans, so callers test them against 1.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 
 * 留言信息（一级留言及其回复）
 * 
 */
public class LeaveWordInfo {
    /**
     * This entry's own ID. A reply's parentId points at the leavewordId it answers.
     */
    private int leavewordId;
    /**
     * 留言者ID
     */
    private int userId;
    private String nickname;
    /**
     * 留言者头像本地路径
     */
    private String headpicNav;
    /**
     * 留言者是否为机构用户：1是，0否
     */
    private int isenterprise;
    /**
     * 留言时间（毫秒）
     */
    private long posttime;
    private String content;
    /**
     * 是否可回复
     */
    private int replyflag;
    /**
     * 是否可删除
     */
    private int deleteflag;
    /**
     * 回复条数
     */
    private int childrenCount;
    /**
     * 级别：0一级留言，1回复
     */
    private int level;
    /**
     * 所回复留言的ID
     */
    private int parentId;
    /**
     * 对方是否允许回复：1允许
     */
    private int allowReply;
    private List<LeaveWordInfo> childList;

    public int getLeavewordId() {
        return leavewordId;
    }

    public void setLeavewordId(int leavewordId) {
        this.leavewordId = leavewordId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadpicNav() {
        return headpicNav;
    }

    public void setHeadpicNav(String headpicNav) {
        this.headpicNav = headpicNav;
    }

    /**
     * Despite the is prefix, this returns an int (1 or 0), so it cannot be used directly as a
     * boolean test.
     */
    public int isIsenterprise() {
        return isenterprise;
    }

    public void setIsenterprise(int isenterprise) {
        this.isenterprise = isenterprise;
    }

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the reply permission value as stored; a new instance reports 0.
     */
    public int getReplyflag() {
        return replyflag;
    }

    public void setReplyflag(int replyflag) {
        this.replyflag = replyflag;
    }

    /**
     * Same raw int form as replyflag; a new instance reports 0.
     */
    public int getDeleteflag() {
        return deleteflag;
    }

    public void setDeleteflag(int deleteflag) {
        this.deleteflag = deleteflag;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setAllowReply(int allowReply) {
        this.allowReply = allowReply;
    }

    /**
     * Returns the stored list itself, so edits through it change this entry. It is null until
     * setChildList is called.
     */
    public List<LeaveWordInfo> getChildList() {
        return childList;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setChildList(List<LeaveWordInfo> childList) {
        this.childList = childList;
    }
}
