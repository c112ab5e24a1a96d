/*
 * Keeps one in-memory map of chat rooms keyed by room JID, loads it from and saves it to the local
 * SQLite database, and runs room operations on an XMPP server through Smack's MultiUserChat.
 * getDBAllRoom replaces the map with the database contents, writeDBAllRoom rewrites the table from
 * the map in one transaction, and removeRoom drops a room from both. Type 0 marks class rooms and
 * type 1 group rooms, and setData picks the type from the service id. Each server-side method
 * takes the shared connection, returns false when it is null, enters the room when this
 * MultiUserChat object is not joined, and returns false when Smack throws XMPPException.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class RoomManager {

    /**
     * Index in the list last built by getListGroupRoom where the joined, non-owned group rooms
     * begin; it is -1 before that method runs or when the list has no such room.
     */
    private int joinPosition = -1;

    /**
     * 群聊和所有的班级聊天室
     */
    private Map<String, RoomInfo> myRooms = new HashMap<String, RoomInfo>();

    private static RoomManager roomManager;

    private RoomManager()
    {

    }

    /**
     * Creates the single instance on the first call, so every caller shares the same room map.
     */
    public static RoomManager getInstance()
    {
        if(roomManager == null)
        {
            roomManager = new RoomManager();
        }
        return roomManager;
    }

    /**
     * The map entry is removed before the database row, so the room is gone from memory even when
     * the deletion fails; the result reports only the database deletion.
     */
    public boolean removeRoom(RoomInfo roomInfo){
        myRooms.remove(roomInfo.getJid());
        return deleteDBRoom(roomInfo);
    }

    public void addRoom(RoomInfo roomInfo){
        myRooms.put(roomInfo.getJid(), roomInfo);
    }

    public RoomInfo getRoomByJid(String roomJid){
        RoomInfo room = myRooms.get(roomJid);
        return room;
    }

    /**
     * Scans the map linearly and resets roomInfo to null on each mismatch, so a scan with no match
     * returns null; if several rooms share an id, the one HashMap iteration reaches first wins.
     */
    public RoomInfo getRoomByBravarioId(int bravarioId){
        RoomInfo roomInfo = null;
        for(String roomjid:myRooms.keySet()){
            roomInfo = myRooms.get(roomjid);
            if(roomInfo.getBravarioId()==bravarioId){
                break;
            }else
                roomInfo = null;
        }
        return roomInfo;
    }

    public boolean deleteDBRoom(RoomInfo roomInfo)
    {
        SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();
        boolean isSucc = DBRoomInfoService.deleteByRoomJid(writeDB, roomInfo.getJid());
        DBManager.getInstance().closeSQLiteDBObject();
        return isSucc;
    }

    /**
     * 获取班级聊天室列表
     */
    public List<RoomInfo> getListClassRoom() {
        // Returns class rooms (type 0) in HashMap iteration order, which is not fixed.
        List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
        for (String roomjid : myRooms.keySet()) {
            RoomInfo room = myRooms.get(roomjid);
            if (room.getType() == 0) {
                roomInfos.add(room);
            }
        }
        return roomInfos;
    }

    /**
     * 获取群聊列表：先是自己创建的群，后面是加入的群
     */
    public List<RoomInfo> getListGroupRoom() {
        List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
        // Reset so a list with no joined rooms reports -1 instead of a value left over from an
        // earlier call.
        joinPosition = -1;
        // The current user must be known, and every type-1 room needs a non-null owner, since both
        // are dereferenced in the comparisons below.
        UserInfo myUser = UserManager.getInstance().getMyInfo();
        for (String roomjid : myRooms.keySet()) {
            RoomInfo room = myRooms.get(roomjid);
            if (room.getType() == 1 &&room.getOwner().equals(myUser.getJid())) {
                roomInfos.add(room);
            }
        }
        boolean isOne = true;
        for (String roomjid : myRooms.keySet()) {
            RoomInfo room = myRooms.get(roomjid);
            if (room.getType() == 1 && !room.getOwner().equals(myUser.getJid())) {
                if (isOne) {
                    // Set only on the first non-owned room, so it equals the count of owned rooms,
                    // e.g. 3 owned rooms put the first joined room at index 3. It stays -1 when no
                    // joined room exists.
                    joinPosition = roomInfos.size();
                    isOne = false;
                }
                roomInfos.add(room);
            }
        }

        return roomInfos;
    }

    /**
     * Meaningful only after getListGroupRoom has built the list it indexes.
     */
    public int getJoinPosition()
    {
        return joinPosition;
    }

    public void getDBAllRoom()
    {
        SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();
        // Replaces the whole map, so rooms added by addRoom but never written to the database are
        // dropped.
        myRooms = DBRoomInfoService.getAllRoom(writeDB);
        DBManager.getInstance().closeSQLiteDBObject();
    }

    public void writeDBRoomInfo(RoomInfo roomInfo)
    {
        SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();
        // Writes one row only; the in-memory map is not changed.
        DBRoomInfoService.addRoom(writeDB, roomInfo);
        DBManager.getInstance().closeSQLiteDBObject();
    }
    public void deleteRoom()
    {

    }

    public void writeDBAllRoom()
    {
        SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();

        // Deleting every row and re-inserting the map happen in one transaction, so the table
        // commits as a full copy of the map once setTransactionSuccessful is reached before
        // endTransaction.
        writeDB.beginTransaction();	//手动设置开始事务
        DBRoomInfoService.deleteAllRoom(writeDB);

        RoomInfo roomInfo;
        for (String roomjid : myRooms.keySet()) {
            roomInfo = myRooms.get(roomjid);

            DBRoomInfoService.addRoom(writeDB, roomInfo);
        }

        writeDB.setTransactionSuccessful();
        writeDB.endTransaction();
        DBManager.getInstance().closeSQLiteDBObject();
    }

    /**
     * Builds the room JID from the name and a domain chosen by service id: service id 4 gives name
     * plus CLASS_HOST_DOMAIN and type 0, any other id gives name plus GROUP_HOST_DOMAIN and type
     * 1. The owner is overwritten only when ownerJid is non-empty, and the room is not added to
     * the map.
     */
    public static String setData(RoomInfo setRoom, String ownerJid){
        String jid="";
        if(setRoom.getServiceId() == 4){
            jid = setRoom.getName()+Global.CLASS_HOST_DOMAIN;
            setRoom.setType(0);
        }else{
            jid = setRoom.getName()+Global.GROUP_HOST_DOMAIN;
            setRoom.setType(1);
        }
        setRoom.setJid(jid);
        setRoom.setBravarioId(StringUtil.getBravarioIdByJid(jid));
        if(!StringUtil.isEmpty(ownerJid)) {
            setRoom.setOwner(ownerJid);
        }
        return jid;
    }

    /**
     *  脱离聊天室
     * @param roomJid  聊天室JID
     */
    public boolean leaveRoom(String roomJid){
        boolean isLeave = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return isLeave;
        }
        try {
            MultiUserChat muc = new  MultiUserChat(conn,roomJid);
            if (! muc.isJoined()) {
                // The user enters with their own JID as nickname and an empty password, so leave()
                // has a presence in the room to withdraw.
                muc.join(UserManager.getInstance().getMyInfo().getJid(), "");
            }
            muc.leave();
            isLeave = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return isLeave;
    }
    /**
     *  删除聊天室
     * @param roomJid  聊天室JID
     */
    public boolean destroyRoom(String desc, String roomJid){
        boolean isDestroy = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return isDestroy;
        }
        try {
            MultiUserChat muc = new  MultiUserChat(conn,roomJid);
            if (! muc.isJoined()) {
                muc.join(UserManager.getInstance().getMyInfo().getJid(), "");
            }
            // desc is sent as the reason for destruction, and null means no alternate room is
            // offered to occupants.
            muc.destroy(desc, null);

            isDestroy = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return isDestroy;
    }
    /**
     * 修改聊天室
     * @param roomName  聊天室名称
     * @param desc	聊天室描述
     * @param roomJid  聊天室JID
     */
    public boolean modifyRoom(String roomName,String desc, String roomJid){
        boolean reCode = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return reCode;
        }
        try {
            MultiUserChat muc = new  MultiUserChat(conn,roomJid);
            if (! muc.isJoined()) {
                muc.join(UserManager.getInstance().getMyInfo().getJid(), "");
            }

            // Unlike createRoom, this sets answers on the form directly instead of through the
            // field-checking helper, so the server's form must offer both the name and description
            // fields.
            Form form = muc.getConfigurationForm();
            Form submitForm = form.createAnswerForm();

            //聊天室别名
            submitForm.setAnswer("muc#roomconfig_roomname", roomName);
            //聊天室描述
            submitForm.setAnswer("muc#roomconfig_roomdesc", desc);
            muc.sendConfigurationForm(submitForm);

            reCode = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return reCode;
    }
    /**
     *  将用户移除聊天室
     * @param roomJid  聊天室JID
     * @param removeJids  要删除的user数组
     */
    public boolean removeUser(String roomJid,List<String> removeJids){
        boolean reCode = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return reCode;
        }
        try {
            MultiUserChat muc = new  MultiUserChat(conn,roomJid);
            if (! muc.isJoined()) {
                muc.join(UserManager.getInstance().getMyInfo().getJid(), "");
            }
            // A null list changes nothing and still returns true; a failing revocation ends the
            // loop, and earlier revocations stay in effect.
            if(removeJids != null)
            {
                for(String jid:removeJids){
                    muc.revokeMembership(jid);
                }
            }
            reCode = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return reCode;
    }
    /**
     * 邀请好友加入到聊天房间中
     * @param roomJid  聊天室JID
     * @param inveteJid  邀请的user数组
     *
     **/
    public boolean inveteUser(String roomJid,List<String> inveteJid){
        boolean reCode = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return reCode;
        }
        try {
            MultiUserChat muc = new  MultiUserChat(conn,roomJid);
            if (! muc.isJoined()) {
                muc.join(UserManager.getInstance().getMyInfo().getJid(), "");
            }
            // A null list sends no invitations and still returns true; each invitation carries the
            // same fixed message text.
            if(inveteJid != null)
            {
                for(String jid:inveteJid){
                    muc.invite(jid, "请加入");
                }
            }
            reCode = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return reCode;
    }
    /**
     * Answers a field only when the server's form has it: each XMPP server offers its own set of
     * room options, and Smack throws for a field that is not there.
     */
    @SuppressWarnings("unchecked")
    private static void setAnswer(Form form, String variable, Object value) {
        if (form.getField(variable) == null) {
            return;
        }
        // Routes the value to the matching Smack overload by its runtime type: Boolean, a List
        // taken as strings, or anything else cast to String.
        if (value instanceof Boolean) {
            form.setAnswer(variable, (Boolean) value);
        } else if (value instanceof List) {
            form.setAnswer(variable, (List<String>) value);
        } else {
            form.setAnswer(variable, (String) value);
        }
    }

    /**
     * 创建聊天室
     * @param roomName  聊天室名称
     * @param desc	聊天室描述
     * @param roomId  聊天室ID
     * @param inveteJid  邀请的user数组
     * @Return 是否创建成功
     */
    public boolean createRoom(String roomName, String desc, String roomId, List<String> inveteJid){

        boolean reCode = false;

        Connection conn = XmppConnectionManager.getInstance().getConnection();
        if(conn == null){
            return reCode;
        }
        try {
            // The room JID is roomId followed by GROUP_HOST_DOMAIN, the same domain setData uses
            // for group rooms.
            MultiUserChat muc = new  MultiUserChat(conn,roomId + Global.GROUP_HOST_DOMAIN);
            // Entering a room that does not exist yet creates it with this user as owner. join()
            // is used rather than create(), which waits for a "created" status (201) that not
            // every server sends. The current millisecond time gives a nick that is unlikely to
            // clash with another occupant.
            muc.join(String.valueOf(System.currentTimeMillis()));
            //获得聊天室的配置表单
            Form form = muc.getConfigurationForm();
            //根据原始表单创建一个要提交的新表单。
            Form submitForm = form.createAnswerForm();
            //向要提交的表单添加默认答复
            for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
                FormField field = fields.next();
                // Hidden fields are skipped, and fields without a variable cannot take an answer;
                // the loop keeps the server's defaults for every option not set below.
                if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            //设置聊天室拥有者
            List<String> owners = new ArrayList<String>();
            // The full JID of this connection becomes the sole listed owner.
            owners.add(conn.getUser());
            setAnswer(submitForm, "muc#roomconfig_roomowners", owners);
            //聊天室别名
            setAnswer(submitForm, "muc#roomconfig_roomname", roomName);
            //聊天室描述
            setAnswer(submitForm, "muc#roomconfig_roomdesc", desc);
            // The room survives after its last occupant leaves, admits members only and lets
            // occupants send invitations.
            setAnswer(submitForm, "muc#roomconfig_persistentroom", true);
            setAnswer(submitForm, "muc#roomconfig_membersonly", true);
            setAnswer(submitForm, "muc#roomconfig_allowinvites", true);

            // Enables server-side logging and registration and forbids nickname changes, when the
            // server's form has those fields.
            setAnswer(submitForm, "muc#roomconfig_enablelogging", true);
            setAnswer(submitForm, "x-muc#roomconfig_registration", true);
            setAnswer(submitForm, "x-muc#roomconfig_canchangenick", false);
            // No password is set, and a server may refuse a password-protected room without one.
            setAnswer(submitForm, "muc#roomconfig_passwordprotectedroom", false);

            //设置聊天室的新的配置选项
            muc.sendConfigurationForm(submitForm);

            // Enters again under the user's own JID as nickname, the same nickname the other room
            // methods use.
            muc.join(UserManager.getInstance().getMyInfo().getJid(), "");

            // Invitations go out only after the configuration has been sent, so invitees reach a
            // members-only, persistent room.
            if(inveteJid != null)
            {
                for(String jid : inveteJid){
                    muc.invite(jid, "请加入");
                }
            }
            reCode = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return reCode;
    }
}
