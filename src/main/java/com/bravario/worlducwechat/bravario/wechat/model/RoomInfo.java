/*
 * Mutable record for one class or group chat room, combining fields filled from the server list
 * with locally set state. serviceId and type both say whether the room is a class or a group, but
 * in different number schemes (4 against 0 for a class). Code that sets type must therefore keep
 * it in agreement with serviceId. members and unReadMsgCount change locally while num reflects the
 * server's count, so the size of members need not match num.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassGroupMember;

import java.util.List;

/**
 * 聊天室（班级/群组）信息。
 * 服务器列表（getRoomsByJidHasNum）按字段名填充：roomId, serviceId, name, naturalName,
 * description, creationDate, owner, jid, num；其余字段由本地设置。
 */
public class RoomInfo {
    /**
     * The server-side room number; it is separate from bravarioId, which is derived locally from
     * the JID.
     */
    private int roomId;
    /**
     * 服务ID（4为班级，其它为群组）
     */
    private int serviceId;
    /**
     * 房间名（JID的前缀）
     */
    private String name;
    /**
     * 显示名称
     */
    private String naturalName;
    private String description;
    /**
     * 创建时间（毫秒数字符串）
     */
    private String creationDate;
    /**
     * 创建者JID
     */
    private String owner;
    /**
     * The full room address. name holds its prefix, so the two must be changed together.
     */
    private String jid;
    /**
     * 未读消息数
     */
    private int unReadMsgCount;
    /**
     * 由房间JID换算的ID（小于-1）
     */
    private int bravarioId;
    /**
     * 0班级，1群组
     */
    private int type;
    /**
     * 成员人数
     */
    private int num;
    private List<ClassGroupMember> members;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Milliseconds kept as text, so sorting rooms by creation time needs parsing to long first.
     * String order would put "1000" before "999".
     */
    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    /**
     * Not range-checked, so a negative value is stored as given.
     */
    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public int getBravarioId() {
        return bravarioId;
    }

    /**
     * Nothing here enforces the below -1 range; the code that derives this value from the JID must
     * keep it there.
     */
    public void setBravarioId(int bravarioId) {
        this.bravarioId = bravarioId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<ClassGroupMember> getMembers() {
        return members;
    }

    /**
     * Stores the list reference itself. members stays null until set, unlike num, which comes with
     * the server list.
     */
    public void setMembers(List<ClassGroupMember> members) {
        this.members = members;
    }
}
