/*
 * Mutable list entry for one article, holding just what a list row needs: title, summary, post
 * time, thumbnail paths and counts; every field has a plain getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 日志（文章）列表项
 */
public class ArticleBriefInfo {
    /**
     * Numeric article id, the same kind of value ArticleInfo keeps as articleId.
     */
    private int articleId;
    private String title;
    /**
     * 内容摘要
     */
    private String contentSub;
    /**
     * 发表时间（毫秒）
     */
    private long posttime;
    /**
     * 文中图片的本地缩略图路径
     */
    private String[] picsNavPath;
    /**
     * Counts are set by whoever builds the entry; nothing here keeps them in step with
     * ArticleInfo.
     */
    private int commentCount;
    private int readCount;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentSub() {
        return contentSub;
    }

    public void setContentSub(String contentSub) {
        this.contentSub = contentSub;
    }

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    /**
     * Returns the stored array itself, which is null until set.
     */
    public String[] getPicsNavPath() {
        return picsNavPath;
    }

    public void setPicsNavPath(String[] picsNavPath) {
        this.picsNavPath = picsNavPath;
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
}
