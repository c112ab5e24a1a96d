/*
 * Extends UserInfo with the per-friend state a contact list uses: group, remark name, online flag,
 * unread count, two pinyin forms of the name and a recent-chat flag. All of it is plain mutable
 * state set through accessors with no checks.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 
 * Friend info
 * 
 */
public class FriendInfo extends UserInfo {
    /**
     * 是否是最近联系人, 1:最近联系人，0：非最近联系人
     */
    public static int CHAT_RECENTCHAT_TURE = 1;
    public static int CHAT_RECENTCHAT_FALSH = 0;
    /**
     * 好友所属分组名字
     */
    private String groupName;
    /**
     * 好友备注名字
     */
    private String remarkName;
    /**
     * 好友是否在线
     */
    private boolean isOnline;
    /**
     * 好友消息条数
     */
    private int unReadMsgCount;
    /**
     * 名字简拼
     */
    private String rNamePYShort;
    /**
     * 名字全拼
     */
    private String rNameQuanPin;
    /**
     * Kept as an int, so values other than the two CHAT_RECENTCHAT constants are accepted.
     */
    private int isRecentChat;

    /**
     * Accessor names keep the field's lowercase r, giving getrNamePYShort rather than
     * getRNamePYShort.
     */
    public String getrNamePYShort() {
        return rNamePYShort;
    }

    public void setrNamePYShort(String rNamePYShort) {
        this.rNamePYShort = rNamePYShort;
    }

    public String getrNameQuanPin() {
        return rNameQuanPin;
    }

    public void setrNameQuanPin(String rNameQuanPin) {
        this.rNameQuanPin = rNameQuanPin;
    }

    public int getIsRecentChat() {
        return isRecentChat;
    }

    public void setIsRecentChat(int isRecentChat) {
        this.isRecentChat = isRecentChat;
    }

    /**
     * Leaves isRecentChat at 0, which equals CHAT_RECENTCHAT_FALSH, with unReadMsgCount 0,
     * isOnline false and the strings null.
     */
    public FriendInfo() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
