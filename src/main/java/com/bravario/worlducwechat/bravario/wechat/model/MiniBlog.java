/*
 * Serializable mini blog post: its type name and id, text, author id, post time as a long, post
 * id, comment count, image paths and a publish-failure flag. Every accessor is a plain read or
 * write.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.io.Serializable;

/**
 * 
 * 微博信息
 * 
 */
public class MiniBlog implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized posts readable as long as the field types
     * still match.
     */
    private static final long serialVersionUID = 1L;
    private String type;
    private int typeId;
    private String content;
    private int userId;
    private long posttime;
    private int MiniBlogId;
    private int commentCount;
    /**
     * A Boolean object backs the IsPublishFail accessors; it starts null, so unboxing
     * getIsPublishFail() before any set throws NullPointerException.
     */
    private Boolean isOffline;
    /**
     * The array is stored and returned as the same reference, so changes made by a caller affect
     * this post.
     */
    private String[] picsNavPath;

    public int getMiniBlogId() {
        return MiniBlogId;
    }

    public void setMiniBlogId(int miniBlogId) {
        MiniBlogId = miniBlogId;
    }

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setPicsNavPath(String[] picsNavPath) {
        this.picsNavPath = picsNavPath;
    }

    public String[] getPicsNavPath() {
        return picsNavPath;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setIsPublishFail(Boolean isPublishFail) {
        isOffline = isPublishFail;
    }

    public Boolean getIsPublishFail() {
        return isOffline;
    }
}
