/*
 * data reuses AritcleCommentResponse.DataBean.DatasBean, the same class used for list items, so a
 * new comment and a listed comment parse into one type.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 发表评论（comment_blog/video_comment_submit）的返回结果：
 * {"flag":1,"data":新评论}，新评论的格式同评论列表中的一级评论
 */
public class CommentReplayResponse {
    private int flag;
    private AritcleCommentResponse.DataBean.DatasBean data;

    public int getFlag() {
        return flag;
    }

    public AritcleCommentResponse.DataBean.DatasBean getData() {
        return data;
    }
}
