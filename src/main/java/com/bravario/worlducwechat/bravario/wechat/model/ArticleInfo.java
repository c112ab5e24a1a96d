/*
 * Mutable holder for one article's full detail, with the same fields as AritcleResponse.DataBean
 * in camelCase plus a local fetch time. Post time here is in milliseconds rather than the
 * response's string, and the nested AttachmentBean describes each attached file. Every field has a
 * plain getter and setter, with no checks or derived values.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 日志（文章）详情
 */
public class ArticleInfo {
    /**
     * The article's numeric id, matching the id field of the detail response.
     */
    private int articleId;
    /**
     * 权限标志（0/1），按服务器返回保存
     */
    private int loginflag;
    /**
     * Kept as the raw int flags from the server; nothing in this class reads their meaning.
     */
    private int commentflag;
    private int collectflag;
    private String title;
    /**
     * 所属栏目ID
     */
    private int spacemenuid;
    /**
     * 所属栏目名称
     */
    private String spacemenuname;
    /**
     * 发表时间（毫秒）
     */
    private long posttime;
    /**
     * Counts as last set; nothing here updates them when comments or reads change.
     */
    private int readCount;
    private int commentCount;
    /**
     * Stored as an int, not a boolean, exactly like the response field.
     */
    private int isvip;
    /**
     * 正文（HTML）
     */
    private String content;
    /**
     * 附件个数
     */
    private int attCount;
    /**
     * 本地获取该详情的时间（毫秒）
     */
    private long newUPTime;
    /**
     * 附件列表，可能为null
     */
    private List<AttachmentBean> attachment;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getLoginflag() {
        return loginflag;
    }

    public void setLoginflag(int loginflag) {
        this.loginflag = loginflag;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSpacemenuid() {
        return spacemenuid;
    }

    public void setSpacemenuid(int spacemenuid) {
        this.spacemenuid = spacemenuid;
    }

    public String getSpacemenuname() {
        return spacemenuname;
    }

    public void setSpacemenuname(String spacemenuname) {
        this.spacemenuname = spacemenuname;
    }

    public long getPosttime() {
        return posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Independent of attachment: the count and the list size are never checked against each other.
     */
    public int getAttCount() {
        return attCount;
    }

    public void setAttCount(int attCount) {
        this.attCount = attCount;
    }

    public long getNewUPTime() {
        return newUPTime;
    }

    public void setNewUPTime(long newUPTime) {
        this.newUPTime = newUPTime;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this object.
     */
    public List<AttachmentBean> getAttachment() {
        return attachment;
    }

    /**
     * Stores the given list without copying; null is accepted.
     */
    public void setAttachment(List<AttachmentBean> attachment) {
        this.attachment = attachment;
    }

    /**
     * 附件：{"dlink","ext","link","name"}
     */
    public static class AttachmentBean {
        /**
         * 下载地址
         */
        private String dlink;
        /**
         * 扩展名
         */
        private String ext;
        /**
         * A second address beside dlink; the two are stored separately and never compared.
         */
        private String link;
        /**
         * File name as received; ext is kept on its own and not split from it.
         */
        private String name;

        public String getDlink() {
            return dlink;
        }

        public void setDlink(String dlink) {
            this.dlink = dlink;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
