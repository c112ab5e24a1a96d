/*
 * Counter record for one user's content and activity: blogs, videos, albums, friends, left
 * messages, mini posts, and today's and total visits, plus the numeric id of the user they belong
 * to. Every field is an int that defaults to 0 and changes only through its setter. Nothing here
 * checks ranges or keeps today's visits consistent with the total.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 用户资源信息
 *
 */
public class UserResource {

    /**
     * bravarioID
     */
    private int bravarioId;
    /**
     * 日志数目
     */
    private int blogNum;
    /**
     * 视频
     */
    private int videoNum;
    /**
     * 专辑
     */
    private int vipVideoNum;
    /**
     * 好友数目
     */
    private int friendNum;
    /**
     * 留言数目
     */
    private int leavewordNum;
    /**
     * 微博数目
     */
    private int miniblogNum;
    /**
     * 相册数目
     */
    private int albumNum;
    /**
     * 访问数(今日)
     */
    private int visit_todayNum;

    /**
     * 访问总数
     */
    private int visit_sumNum;

    /**
     * This is the same int id type as UserInfo's bravarioId. A UserInfo carries one of these
     * through setUserResource, and nothing here checks that the two ids match.
     */
    public int getBravarioId() {
        return bravarioId;
    }

    public void setBravarioId(int bravarioId) {
        this.bravarioId = bravarioId;
    }

    public int getBlogNum() {
        return blogNum;
    }

    public void setBlogNum(int blogNum) {
        this.blogNum = blogNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public int getVipVideoNum() {
        return vipVideoNum;
    }

    public void setVipVideoNum(int vipVideoNum) {
        this.vipVideoNum = vipVideoNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getLeavewordNum() {
        return leavewordNum;
    }

    public void setLeavewordNum(int leavewordNum) {
        this.leavewordNum = leavewordNum;
    }

    public int getMiniblogNum() {
        return miniblogNum;
    }

    public void setMiniblogNum(int miniblogNum) {
        this.miniblogNum = miniblogNum;
    }

    public int getAlbumNum() {
        return albumNum;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }

    public int getVisit_todayNum() {
        return visit_todayNum;
    }

    public void setVisit_todayNum(int visit_todayNum) {
        this.visit_todayNum = visit_todayNum;
    }

    public int getVisit_sumNum() {
        return visit_sumNum;
    }

    public void setVisit_sumNum(int visit_sumNum) {
        this.visit_sumNum = visit_sumNum;
    }

}
