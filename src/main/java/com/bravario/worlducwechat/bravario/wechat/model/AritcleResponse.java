/*
 * Read-only result of an article detail request: a status flag plus one DataBean holding the
 * article's fields, named as the JSON keys in the class comment.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 文章详情（blog_view, ishtml=1）的返回结果：
 * {"flag":1,"data":{"id","loginflag","commentflag","collectflag","title","spacemenuid",
 * "spacemenuname","posttime","read_count","comment_count","isvip","content","att_count",
 * "attachment":[{"dlink","ext","link","name"}]}}
 */
public class AritcleResponse {
    /**
     * Status sent by the server alongside the data.
     */
    private int flag;
    private DataBean data;

    public int getFlag() {
        return flag;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The id arrives as a number here, while comment ids are strings.
         */
        private int id;
        /**
         * These three flags are plain ints as received; nothing here interprets them.
         */
        private int loginflag;
        private int commentflag;
        private int collectflag;
        private String title;
        private int spacemenuid;
        private String spacemenuname;
        /**
         * Post time stays a string here; ArticleInfo holds it as milliseconds.
         */
        private String posttime;
        private int read_count;
        private int comment_count;
        private int isvip;
        /**
         * 正文（HTML）
         */
        private String content;
        /**
         * Attachment count as reported, not derived from the attachment list.
         */
        private int att_count;
        /**
         * Reuses ArticleInfo.AttachmentBean, so the parsed list has the same element type
         * ArticleInfo stores.
         */
        private List<ArticleInfo.AttachmentBean> attachment;

        public int getId() {
            return id;
        }

        public int getLoginflag() {
            return loginflag;
        }

        public int getCommentflag() {
            return commentflag;
        }

        public int getCollectflag() {
            return collectflag;
        }

        public String getTitle() {
            return title;
        }

        public int getSpacemenuid() {
            return spacemenuid;
        }

        public String getSpacemenuname() {
            return spacemenuname;
        }

        public String getPosttime() {
            return posttime;
        }

        public int getRead_count() {
            return read_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public int getIsvip() {
            return isvip;
        }

        public String getContent() {
            return content;
        }

        public int getAtt_count() {
            return att_count;
        }

        public List<ArticleInfo.AttachmentBean> getAttachment() {
            return attachment;
        }
    }
}
