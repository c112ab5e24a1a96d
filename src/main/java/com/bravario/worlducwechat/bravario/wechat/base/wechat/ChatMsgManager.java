/*
 * Keeps an in-memory map from a conversation jid to its list of messages. The map is filled from
 * the local database, filled from the XMPP server's offline store, and cleared per contact on
 * deletion. getDBMsg reads up to ten stored messages per talker, sorts each talker into room,
 * system notice or friend by its bravarioId, and records each conversation's last message id in
 * the friend manager's map. getOfflineMsg fetches the server's offline messages as one batch,
 * writes their media files under the user folder, and adds accepted messages to the map and the
 * save queue. It then raises each sender's unread count and purges the server store.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeInfoManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.NoticeMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageHeader;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;

/**
 * 聊天信息管理，包括获取数据库中的信息和离线消息，并保存在内存中
 */
public class ChatMsgManager {
    /**
     * Created lazily by getInstance, so every caller shares this instance and its single message
     * map.
     */
    private static ChatMsgManager msgManager = null;

    /**
     * Keyed by jid: room jids for groups, and for friends the jid from FriendInfo or the sender's
     * jid with its resource removed.
     */
    private Map<String, ArrayList<MsgInfo>> myChatMsgs = new HashMap<String, ArrayList<MsgInfo>>();

    private ChatMsgManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ChatMsgManager getInstance() {

        if(msgManager == null){
            msgManager = new ChatMsgManager();
        }
        return msgManager;
    }

    /**
     * 获取消息列表
     */
    public ArrayList<MsgInfo> getMsgsByUserJid(String jid) {

        // Returns the list object held in the map, so a caller's changes are seen by every other
        // reader; an unknown jid gives null.
        ArrayList<MsgInfo> msgInfoList = myChatMsgs.get(jid);

        return msgInfoList;
    }

    /**
     * 添加新的消息列表
     */
    public void addNewChatMsg(String jid, ArrayList<MsgInfo> msgInfoList) {

        // Replaces any list already stored under the jid, dropping those messages from memory
        // only; the database is left unchanged.
        myChatMsgs.put(jid, msgInfoList);
    }

    /**
     * 是否包含了对应的jid
     */

    public boolean containsDataByJid(String jid) {

        // True even when the stored list is empty, because getDBMsg stores a list for a room or
        // friend with no saved messages.
        return myChatMsgs.containsKey(jid);
    }

    /**
     * 删除用户在内存消息列表和数据库中的消息
     */
    public void deleteChatMsg(int bravarioId) {

        //群组消息
        if (bravarioId < -1) {
            // Ids below -1 are rooms, whose jid is looked up by id; ids -1 and 0 match neither
            // branch, so nothing is deleted for them.
            RoomInfo room = RoomManager.getInstance().getRoomByBravarioId(bravarioId);
            String jid = room.getJid();
            myChatMsgs.remove(jid);

            // The handle is opened only for this one delete by jid, so the room's stored and
            // in-memory messages go together.
            SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
            DBMsgInfoService.deleteByJid(db, jid);
            DBManager.getInstance().closeSQLiteDBObject();
        } else if (bravarioId > 0) {//用户消息
            // The user's jid is the id followed by Global.HOST_DOMAIN, and only messages stored
            // under exactly that string are removed.
            String jid = bravarioId + Global.HOST_DOMAIN;
            myChatMsgs.remove(jid);

            SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
            DBMsgInfoService.deleteByJid(db, jid);
            DBManager.getInstance().closeSQLiteDBObject();
        }
    }

    /**
     * 从数据库中加载各联系人的聊天消息
     */
    public void getDBMsg() {
        // One handle serves the whole loop and is closed once after every talker has been read.
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        //根据msg中的数据获取当前登录用户的联系人列表
        List<String> talkerList = DBMsgInfoService.getChatFriendTalkerList(db);
        //消息映射表，key为最后一条消息的ID，value为worlducId
        SparseIntArray chatFriendMap = FriendManager.getInstance().getMsgMap();
        // Each talker is classified by the id parsed from its jid: below -1 a room, -1 to 6 a
        // notice source, 7 or more a friend. For example, id 3 takes the notice branch and id 1000
        // the friend branch.
        for (int i = 0; i < talkerList.size(); i++) {
            String talker = talkerList.get(i);
            int bravarioId = StringUtil.getBravarioIdByJid(talker);
            //群组消息
            if (bravarioId < -1) {
                //首先根据Room获取到Room对象
                RoomInfo room = RoomManager.getInstance().getRoomByJid(talker);
                if (room != null) {
                    // Reads at most ten messages from offset 0; a talker whose room is not found
                    // is skipped and keeps its messages in the database only.
                    ArrayList<MsgInfo> dbMsgs = DBMsgInfoService.getLimitMsgInfosByJid(db, talker, 0, 10);
                    //记录最后一条消息
                    if (dbMsgs.size() > 0) {
                        MsgInfo lastMsg = dbMsgs.get(dbMsgs.size() - 1);
                        // The key is the last message's id narrowed to int, and the value is the
                        // talker's bravarioId; a long id beyond int range wraps.
                        chatFriendMap.append((int) lastMsg.getMsgId(), bravarioId);
                    }
                    // Stored even when empty, so containsDataByJid reports the room as loaded.
                    myChatMsgs.put(talker, dbMsgs);
                }
            } else if (bravarioId < 7) {//系统消息
                // Notices go to NoticeInfoManager by id instead of the message map, and only when
                // the service returns one.
                NoticeMsgInfo noticeMsgInfo = DBMsgInfoService.getNoticeMsgInfoByJid(db, talker);
                if (noticeMsgInfo != null) {
                    chatFriendMap.append((int) noticeMsgInfo.getMsgId(), bravarioId);
                    NoticeInfoManager.getInstance().addNoticeMsgInfo(bravarioId, noticeMsgInfo);
                }
            } else {//好友
                // Talkers missing from the friend list are skipped, so their history stays only in
                // the database.
                FriendInfo friendInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
                if (friendInfo != null) {
                    //好友使用Jid进行查询
                    ArrayList<MsgInfo> dbMsgs = DBMsgInfoService.getLimitMsgInfosByJid(db, friendInfo.getJid(), 0, 10);
                    if (dbMsgs.size() > 0) {
                        MsgInfo lastMsg = dbMsgs.get(dbMsgs.size() - 1);
                        chatFriendMap.append((int) lastMsg.getMsgId(), bravarioId);
                    }
                    // Keyed by the friend's own jid rather than the talker string, and stored even
                    // when no messages came back.
                    myChatMsgs.put(friendInfo.getJid(), dbMsgs);
                }
            }

        }
        DBManager.getInstance().closeSQLiteDBObject();
    }

    /**
     * 获取离线消息
     */
    public void getOfflineMsg() {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        //获取离线消息
        OfflineMessageManager offlineManager = new OfflineMessageManager(conn);
        try {
            Iterator<OfflineMessageHeader> offlineHeaders = offlineManager.getHeaders();
            // The server routes fetched messages to available sessions only; asking for the headers
            // first keeps it from pushing them all at this presence.
            XmppConnectionManager.getInstance().sendOnlineNotice();
            // The server sends the fetched messages before its answer to the fetch, so the batch is
            // whole when the answer comes. (OfflineMessageManager.getMessages waits a further reply
            // timeout after the last message, which held the purge below back for seconds.)
            OfflineMessageRequest fetch = new OfflineMessageRequest();
            fetch.setFetch(true);
            // Both collectors are registered before the request is sent, so neither the answer nor
            // any message arriving ahead of it is missed.
            PacketCollector answer = conn.createPacketCollector(new PacketIDFilter(fetch.getPacketID()));
            PacketCollector fetched = conn.createPacketCollector(new AndFilter(new PacketTypeFilter(Message.class),
                    new PacketExtensionFilter("offline", "http://jabber.org/protocol/offline")));
            conn.sendPacket(fetch);
            // Waits up to the reply timeout; a null result means no answer arrived in time and
            // counts as a failure below.
            IQ done = (IQ) answer.nextResult(SmackConfiguration.getPacketReplyTimeout());
            answer.cancel();
            List<Message> batch = new ArrayList<Message>();
            // pollResult does not block, so this drains only the messages already queued when the
            // answer came.
            for (Packet p = fetched.pollResult(); p != null; p = fetched.pollResult()) {
                batch.add((Message) p);
            }
            fetched.cancel();
            // Checked after both collectors are cancelled, so neither stays registered when this
            // throws; the throw also skips the purge.
            if (done == null || done.getError() != null) {
                throw new XMPPException("offline messages not fetched");
            }
            Iterator<Message> offmsgIt = batch.iterator();
            while (offmsgIt.hasNext()) {
                Message message = offmsgIt.next();
                LogTool.log("OfflineMsg监听：" + message.getFrom());
                // The stamp is paired by position with the message read from the other iterator.
                String sendTime = offlineHeaders.next().getStamp();
                // Skipped only after the header stamp has been taken, so the positional pairing of
                // stamps and messages stays aligned.
                if (MsgInfo.isSame(message)) {
                    continue;
                }
                // The resource part is removed so the jid can serve as the map key and yield the
                // sender's id.
                String fromJid = StringUtil.wipeFlagGetJid(message.getFrom());
                // 陌生用户的消息过滤（同在线消息）
                if (!FriendManager.getInstance().containFriendByUId(StringUtil.getBravarioIdByJid(fromJid))) {
                    continue;
                }
                // Messages dropped above never reach this parse; the stamp becomes the time string
                // used by every message type built below.
                sendTime = TimeTool.gmtPattenTimeParse("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", sendTime);
                // The subject selects the media branch, and the body carries the text or the
                // colon-separated field read below.
                if (message.getSubject() == null || message.getBody() == null || message.getBody().equals("")) {
                    continue;
                }
                MsgInfo msgInfo = null;
                //获取离线消息的多媒体文件，
                if (message.getSubject().startsWith("thumbImg")) {
                    String file = (String) message.getProperty("file");
                    String fileName = (String) message.getProperty("fileName");

                    byte[] fileByte = StringUtils.decodeBase64(file);
                    //body中冒号后为原图文件名
                    String compImgPathName = message.getBody().split(":")[1];
                    String thumbFilePath = Global.BRAVARIO_USER_PATH + "/thumb2/" + fileName;
                    String compFilePath = Global.BRAVARIO_USER_PATH + "/image2/" + compImgPathName;
                    // Canonical paths turn names containing .. into their real location, so a file
                    // name resolving outside the folder drops the message.
                    if (!isInFolder(Global.BRAVARIO_USER_PATH + "/thumb2/", thumbFilePath)
                            || !isInFolder(Global.BRAVARIO_USER_PATH + "/image2/", compFilePath)) {
                        continue;
                    }

                    //存入到本地
                    FileUtil.buildFile(fileByte, thumbFilePath);
                    // Only the thumbnail is written here; the message records the image2 path,
                    // where the compImg branch saves its file.
                    msgInfo = new ImageMsgInfo(0, StringUtil.wipeFlagGetJid(message.getFrom()), message.getPacketID(),
                            sendTime, 2, 0, fileName, compImgPathName, thumbFilePath, compFilePath);


                } else if (message.getSubject().startsWith("compImg")) {
                    String file = (String) message.getProperty("file");
                    String fileName = (String) message.getProperty("fileName");
                    byte[] fileByte = StringUtils.decodeBase64(file);
                    String compFilePath = Global.BRAVARIO_USER_PATH + "/image2/" + fileName;
                    if (!isInFolder(Global.BRAVARIO_USER_PATH + "/image2/", compFilePath)) {
                        continue;
                    }
                    //存入到本地
                    FileUtil.buildFile(fileByte, compFilePath);
                    // A full image only supplies a file, so it adds nothing to the map, the
                    // database or the unread count.
                    continue;
                } else if (message.getSubject().startsWith("recording")) {
                    String file = (String) message.getProperty("file");
                    String fileName = (String) message.getProperty("fileName");
                    byte[] fileByte = StringUtils.decodeBase64(file);
                    //body中冒号后为录音时长
                    int recordTime = Integer.valueOf(message.getBody().split(":")[1]);
                    String recFilePath = Global.BRAVARIO_USER_PATH + "/voice2/" + fileName;
                    if (!isInFolder(Global.BRAVARIO_USER_PATH + "/voice2/", recFilePath)) {
                        continue;
                    }
                    //存入到本地
                    FileUtil.buildFile(fileByte, recFilePath);
                    msgInfo =
                            new RecordMsgInfo(0, StringUtil.wipeFlagGetJid(message.getFrom()), message.getPacketID(),
                                    sendTime, 1, 0, fileName, recFilePath, recordTime);

                } else {
                    // Any other subject is treated as text and converted with the header's stamp.
                    msgInfo = TextMsgInfo.fromMsgTransTextMsg(0, message, sendTime);
                }

                //添加消息到List
                if (myChatMsgs.containsKey(fromJid)) {
                    myChatMsgs.get(fromJid).add(msgInfo);
                } else {
                    ArrayList<MsgInfo> msgs = new ArrayList<MsgInfo>();
                    msgs.add(msgInfo);
                    myChatMsgs.put(fromJid, msgs);
                }

				/* 将接收到的消息存入到本地数据库 */
                DBLoopProcessThread.getInstance().saveMsg(msgInfo);

                // The jid's prefix is parsed as the numeric id; only senders that passed the
                // friend check reach this lookup.
                int bravarioId = Integer.parseInt(StringUtil.getPrefixByJid(fromJid));

                FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
                // Each stored message adds one, so three offline messages from one friend raise
                // the count by three.
                fInfo.setUnReadMsgCount(fInfo.getUnReadMsgCount() + 1);
            }
            // Deletion happens only after every message has been handled; any exception leaves the
            // messages on the server to be fetched again. The purge goes as an IQ set (XEP-0013);
            // OfflineMessageManager.deleteMessages sends a get, which the server refuses.
            OfflineMessageRequest purge = new OfflineMessageRequest();
            purge.setPurge(true);
            purge.setType(IQ.Type.SET);
            conn.sendPacket(purge);
        } catch (Exception e) {
            // A missing answer, an error reply and a malformed body all land here, leaving the
            // server store unpurged for the next fetch.
            e.printStackTrace();
            LogTool.log("未得到离线消息：" + e.getMessage());
        }
        //发送上线通知
        XmppConnectionManager.getInstance().sendOnlineNotice();
    }

    /**
     * 判断文件路径是否位于指定目录之内
     */
    private static boolean isInFolder(String folder, String path) throws IOException {
        // getCanonicalPath resolves . and .. segments and may throw IOException, which reaches the
        // caller's catch.
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The added separator keeps a sibling that shares the prefix out, e.g. image2x/a.png fails
        // against base image2; the folder itself also fails.
        return target.startsWith(base + File.separator);
    }
}
