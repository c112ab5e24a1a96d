/*
 * Mutable list row for one video; VideoInfo extends it with detail fields, so a detail object can
 * also serve as a list row. createDate is numeric milliseconds while totalTime is display text, so
 * only createDate supports sorting without parsing.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 视频列表项
 */
public class VideoBriefInfo {
    private int videoId;
    private String title;
    /**
     * 视频截图的本地路径
     */
    private String picNavPath;
    /**
     * 上传时间（毫秒）
     */
    private long createDate;
    private int commentCount;
    /**
     * 播放次数
     */
    private int playNum;
    /**
     * 视频时长
     */
    private String totalTime;

    public int getVideoId() {
        return videoId;
    }

    /**
     * Identifies the video. VideoInfo inherits this field, so a detail object and its list row
     * share the same ID.
     */
    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicNavPath() {
        return picNavPath;
    }

    public void setPicNavPath(String picNavPath) {
        this.picNavPath = picNavPath;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * An int, so it holds counts up to 2147483647.
     */
    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
