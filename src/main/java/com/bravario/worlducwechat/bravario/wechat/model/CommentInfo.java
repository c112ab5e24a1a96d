/*
 * Mutable holder for one comment or reply. A top-level comment keeps its replies in childList,
 * which uses the same type, so a thread forms a tree of CommentInfo objects. The class is
 * Serializable, so the whole tree can be written out, but only if the List implementation stored
 * in childList is serializable too.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 评论信息（文章、视频、微博的评论及其回复）
 * 
 */
public class CommentInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets copies written earlier still be read after compatible field
     * changes. Changing the value makes those older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This comment's own ID. A reply's parentId refers to the commentId of the comment it answers.
     */
    private int commentId;
    /**
     * 父评论ID（回复时使用）
     */
    private int parentId;
    /**
     * 所评论对象（文章、视频、微博）的ID
     */
    private int bindId;
    /**
     * 评论者ID
     */
    private int userId;
    /**
     * 评论级别：0一级评论，1回复
     */
    private int level;
    /**
     * 回复条数
     */
    private int childrenCount;
    /**
     * 所评论对象的类型
     */
    private int type;
    /**
     * Stored as given, with no null or length check.
     */
    private String content;
    private String nickname;
    /**
     * 评论者头像路径
     */
    private String headpicNav;
    /**
     * 评论时间（毫秒）
     */
    private long posttime;
    /**
     * 回复列表
     */
    private List<CommentInfo> childList;
    /**
     * 是否为发表失败（离线保存）的评论
     */
    private boolean isPublishFail;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getBindId() {
        return bindId;
    }

    public void setBindId(int bindId) {
        this.bindId = bindId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this comment. It is
     * null until setChildList is called.
     */
    public List<CommentInfo> getChildList() {
        return childList;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes the caller makes to that
     * list show through getChildList.
     */
    public void setChildList(List<CommentInfo> childList) {
        this.childList = childList;
    }

    public void setIsPublishFail(boolean isPublishFail) {
        this.isPublishFail = isPublishFail;
    }
}
