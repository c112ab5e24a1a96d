/*
 * Message model for plain text: the shared MsgInfo fields plus a text body. An instance is either
 * built field by field through the constructors and setter, or converted from an incoming Smack
 * chat Message by the static factory.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import com.bravario.worlducwechat.bravario.util.StringUtil;

import org.jivesoftware.smack.packet.Message;

/**
 * 文本消息
 *
 */
public class TextMsgInfo extends MsgInfo {
    /**
     * 文本内容
     */
    private String text;

    public TextMsgInfo() {

    }

    public TextMsgInfo(long id,
                       String userId, String msgSvrId,
                       String time, int type, int showType,
                       String text) {
        super(id, userId, msgSvrId, time, type, showType);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The sender comes from msg.getFrom() after StringUtil.wipeFlagGetJid, the packet ID becomes
     * msgSvrId and the body becomes the text. type and showType are always 0, and the caller
     * supplies the local id and time.
     */
    public static TextMsgInfo fromMsgTransTextMsg(long id, Message msg, String time) {
        TextMsgInfo tMsg = new TextMsgInfo(id, StringUtil.wipeFlagGetJid(msg.getFrom()), msg.getPacketID(), time, 0, 0, msg.getBody());
        return tMsg;
    }
}
