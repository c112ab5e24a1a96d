/*
 * Plain data record for one group member: a jid string, an int bravarioId and a UserInfo, each
 * with a getter and setter; nothing here links the three values together.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

public class ClassGroupMember {
    private String jid;
    private int bravarioId;
    private UserInfo uInfo;

    public String getJid() {
        return jid;
    }
    public void setJid(String jid) {
        this.jid = jid;
    }
    public int getBravarioId() {
        return bravarioId;
    }
    public void setBravarioId(int bravarioId) {
        this.bravarioId = bravarioId;
    }
    public UserInfo getuInfo() {
        return uInfo;
    }
    public void setuInfo(UserInfo uInfo) {
        this.uInfo = uInfo;
    }

}
