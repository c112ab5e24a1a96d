/*
 * Base record for chat messages: local id, server id, conversation partner, send time as text,
 * content type and whether the message was received (0) or sent (1). ImageMsgInfo adds its payload
 * through the six-argument constructor. The static isSame checks an incoming Smack Message against
 * the messages ChatMsgManager already holds for the sender by comparing server ids.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

/**
 * 
 * 消息实体类
 * 
 * 
 */
public class MsgInfo {
    /**
     * 文本消息
     */
    public static final int MSG_MSGTYPE_TEXT = 0;
    /**
     * 语音消息
     */
    public static final int MSG_MSGTYPE_RECORDING = 1;
    /**
     * 图片消息
     */
    public static final int MSG_MSGTYPE_IMAGE = 2;
    /**
     * 视频消息
     */
    public static final int MSG_MSGTYPE_VIDEO = 3;
    /**
     * 系统消息
     */
    public static final int MSG_MSGTYPE_NOTICE = 10000;

    public static final int MSG_SHOWTYPE_FROMMSG = 0;// 0,接收方
    public static final int MSG_SHOWTYPE_SENDMSG = 1;// 1,发送方

    private long msgId;
    private String msgSvrId;//服务端生成
    /**
     * 消息对象
     */
    private String talker;
    /**
     * 消息发送时间
     */
    private String msgTime;
    /**
     * 消息类型，0-文本1-语音2-图片3-视频
     */
    private int msgType;
    /**
     * 消息的显示类型，0,接收到的消息1,自己发送的消息
     */
    private int msgShowType;

    /**
     * Not set by either constructor, so it stays null unless setGroupUserJid is called.
     */
    private String groupUserJid;

    public MsgInfo() {
    }

    /**
     * Parameter order differs from the field order, since talker comes before msgSvrId; both are
     * strings, so passing them the other way round compiles without error.
     */
    public MsgInfo(long msgId, String talker, String msgSvrId, String msgTime,
            int msgType, int msgShowType) {
        this.msgId = msgId;
        this.talker = talker;
        this.msgSvrId = msgSvrId;
        this.msgTime = msgTime;
        this.msgType = msgType;
        this.msgShowType = msgShowType;
    }

    public String getGroupUserJid() {
        return groupUserJid;
    }

    public void setGroupUserJid(String groupJid) {
        this.groupUserJid = groupJid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getMsgSvrId() {
        return msgSvrId;
    }

    public void setMsgSvrId(String msgSvrId) {
        this.msgSvrId = msgSvrId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgShowType() {
        return msgShowType;
    }

    public void setMsgShowType(int msgShowType) {
        this.msgShowType = msgShowType;
    }

    /**
     * Derives the sender's jid from msg.getFrom via StringUtil.wipeFlagGetJid, fetches the cached
     * messages for it and scans them in a line, returning true on the first whose msgSvrId equals
     * the packet id. When there is no list or no match, the result is false; a null packet id
     * never matches, because equals(null) is false.
     */
    public static boolean isSame(Message msg) {
        String talker = StringUtil.wipeFlagGetJid(msg.getFrom());
        ArrayList<MsgInfo> msgList = ChatMsgManager.getInstance()
                .getMsgsByUserJid(talker);
        if (msgList != null) {
            for (MsgInfo msgInfo : msgList) {
                if (msgInfo.getMsgSvrId().equals(msg.getPacketID())) {
                    return true;
                }
            }
        }
        return false;
    }
}
