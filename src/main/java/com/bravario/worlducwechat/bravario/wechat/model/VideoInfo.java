/*
 * Adds detail fields for one video to its list row. Inherited fields such as title and
 * commentCount are set through VideoBriefInfo's setters on the same object. The three permission
 * flags stay ints as received, so a caller tests them against 1 rather than using them as
 * booleans.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 视频详情
 */
public class VideoInfo extends VideoBriefInfo {
    /**
     * 权限标志（0/1），按服务器返回保存
     */
    private int loginflag;
    private int commentflag;
    private int collectflag;
    /**
     * 播放ID
     */
    private String playid;
    /**
     * 播放地址
     */
    private String videoUrl;
    /**
     * 视频简介
     */
    private String description;
    /**
     * 所属栏目ID
     */
    private int spacemenuid;
    /**
     * 所属栏目名称
     */
    private String spacemenuname;

    public int getLoginflag() {
        return loginflag;
    }

    public void setLoginflag(int loginflag) {
        this.loginflag = loginflag;
    }

    /**
     * commentflag and collectflag follow loginflag's 0/1 form; a new instance reports 0 for all
     * three until they are set.
     */
    public int getCommentflag() {
        return commentflag;
    }

    public void setCommentflag(int commentflag) {
        this.commentflag = commentflag;
    }

    public int getCollectflag() {
        return collectflag;
    }

    public void setCollectflag(int collectflag) {
        this.collectflag = collectflag;
    }

    public String getPlayid() {
        return playid;
    }

    public void setPlayid(String playid) {
        this.playid = playid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSpacemenuid() {
        return spacemenuid;
    }

    /**
     * Set separately from spacemenuname; nothing here keeps the column ID and the column name
     * matched.
     */
    public void setSpacemenuid(int spacemenuid) {
        this.spacemenuid = spacemenuid;
    }

    public String getSpacemenuname() {
        return spacemenuname;
    }

    public void setSpacemenuname(String spacemenuname) {
        this.spacemenuname = spacemenuname;
    }
}
