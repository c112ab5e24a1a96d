package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 
 * 好友动态信息
 * 
 */
public class DynamicInfo {
    /**
     * 发布者ID
     */
    private int userId;
    private String nickname;
    /**
     * 发布者头像本地路径
     */
    private String headpicNav;
    private int dynamicId;
    /**
     * 动态所指内容（微博、文章、视频）的ID
     */
    private int typeId;
    /**
     * 动态类型
     */
    private int type;
    /**
     * 发布时间（毫秒）
     */
    private long posttime;
    private String title;
    private String content;
    private int commentCount;
    /**
     * 阅读（播放）次数
     */
    private int readCount;
    /**
     * 视频截图的本地路径
     */
    private String videoPicNavPath;
    /**
     * 视频时长
     */
    private String videoDuration;
    private List<CommentInfo> commentList;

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

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getVideoPicNavPath() {
        return videoPicNavPath;
    }

    public void setVideoPicNavPath(String videoPicNavPath) {
        this.videoPicNavPath = videoPicNavPath;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }
}
