/*
 * Image message record: the six MsgInfo fields plus names and storage paths for a thumbnail and a
 * compressed image. The full constructor hands the first six values to MsgInfo and keeps the four
 * image strings; nothing here sets msgType to MSG_MSGTYPE_IMAGE, so callers pass it.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 
 * 保存图片消息的实体类
 * 
 * 
 */
public class ImageMsgInfo extends MsgInfo {
    /**
     * 缩略图名字
     */
    private String imgThumName;
    /**
     * 压缩图名字
     */
    private String imgCompName;
    /**
     * 缩略图存储路径
     */
    private String imgThumPath;
    /**
     * 压缩图存储路径
     */
    private String imgCompPath;

    /**
     * Leaves the four image strings null and the inherited fields at defaults, including msgType
     * 0, which is MSG_MSGTYPE_TEXT.
     */
    public ImageMsgInfo() {
    }

    public ImageMsgInfo(long msgId, String talker, String msgSvrId,
            String msgTime, int msgType, int msgShowType, String imgThumName,
            String imgCompName, String imgThumPath, String imgCompPath) {
        // Argument order follows MsgInfo's constructor, with talker before msgSvrId; both are
        // strings, so a swap would still compile.
        super(msgId, talker, msgSvrId, msgTime, msgType, msgShowType);
        this.imgThumName = imgThumName;
        this.imgCompName = imgCompName;
        this.imgThumPath = imgThumPath;
        this.imgCompPath = imgCompPath;
    }

    public String getImgThumName() {
        return imgThumName;
    }

    public void setImgThumName(String imgThumName) {
        this.imgThumName = imgThumName;
    }

    public String getImgCompName() {
        return imgCompName;
    }

    public void setImgCompName(String imgCompName) {
        this.imgCompName = imgCompName;
    }

    public String getImgThumPath() {
        return imgThumPath;
    }

    public void setImgThumPath(String imgThumPath) {
        this.imgThumPath = imgThumPath;
    }

    public String getImgCompPath() {
        return imgCompPath;
    }

    public void setImgCompPath(String imgCompPath) {
        this.imgCompPath = imgCompPath;
    }
}
