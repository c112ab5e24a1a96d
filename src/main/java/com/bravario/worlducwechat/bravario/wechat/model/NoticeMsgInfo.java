/*
 * Message model for a notice entry: it adds a notice summary and an unread count to the common
 * MsgInfo fields. The full constructor passes the shared message fields up to MsgInfo and then
 * stores the two notice fields. The no-arg constructor leaves them at null and 0 until the setters
 * are called.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 公告信息
 *
 */
public class NoticeMsgInfo extends MsgInfo {

    /**
     * 公告简介
     */
    private String noticeDesc;
    /**
     * 公告未读条数
     */
    private int unreadCount;

    public NoticeMsgInfo() {
    }

    public NoticeMsgInfo(long id,
                         String userId, String msgSvrId,
                         String time, int type, int showType,
                         String noticeDesc, int unreadCount) {
        super(id, userId, msgSvrId, time, type, showType);
        this.noticeDesc = noticeDesc;
        this.unreadCount = unreadCount;
    }

    public String getNoticeDesc() {
        return noticeDesc;
    }

    public void setNoticeDesc(String noticeDesc) {
        this.noticeDesc = noticeDesc;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}
