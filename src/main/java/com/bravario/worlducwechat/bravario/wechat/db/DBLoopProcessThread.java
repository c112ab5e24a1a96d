/*
 * A single background thread that writes queued chat messages, friend updates and stranger
 * profiles to the database. Callers queue work through saveMsg, changeFriendInfo or saveStranger;
 * the first call starts the thread, and every call wakes it if it is parked. flag keeps the loop
 * running, and waitFlag marks that it is parked in pause; both are changed under this instance's
 * monitor. For each stored message, the thread moves that friend's entry in chatFriendMap to the
 * new message id and tells the chat page to refresh.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.friend.DBFriendInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.DBMsgInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.PageWeChatFragment;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库消息存储循环线程
 *
 */
public class DBLoopProcessThread extends Thread {
    /**
     * The one instance that getInstance returns and startMsgDBAddThread starts.
     */
    private static DBLoopProcessThread thread = null;
    private Queue<MsgInfo> waitAddMsgs;
    private Queue<FriendInfo> waitChangeFInfos;
    private Queue<UserInfo> waitStrangers;
    private boolean flag = false;
    private boolean waitFlag = false;
    /**
     * Maps a message id to a friend id, with one entry per friend. Keys are sorted, so the last
     * entry is the friend with the newest message.
     */
    private SparseIntArray chatFriendMap;

    private DBLoopProcessThread() {
        waitAddMsgs = new ConcurrentLinkedQueue<MsgInfo>();
        waitChangeFInfos = new ConcurrentLinkedQueue<FriendInfo>();
        waitStrangers = new ConcurrentLinkedQueue<UserInfo>();
    }

    public static DBLoopProcessThread getInstance() {
        if (thread == null) {
            thread = new DBLoopProcessThread();
        }
        return thread;
    }

    @Override
    public void run() {
        // Each pass opens the database, drains all three queues in order, closes it and waits. Other
        // threads fill the queues, so they are concurrent queues.
        while (flag) {
            SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
            while (waitAddMsgs.size() > 0) {
                MsgInfo msgInfo = waitAddMsgs.poll();
                long msgId = 0;
                // 10000 为需要更新而非新增的通知消息类型
                if (msgInfo.getMsgType() == 10000) {
                    msgId = DBMsgInfoService.updateNoticeMsgInfo(db, msgInfo);
                } else {
                    msgId = DBMsgInfoService.addByMsgInfo(db, msgInfo);
                }
                msgInfo.setMsgId(msgId);
                int bravarioId = StringUtil.getBravarioIdByJid(msgInfo.getTalker());
                // If the map is {5→A, 9→B} and A sends message 12, A is found at index 0, not the
                // last index 1. Key 5 is deleted and 12→A is put, giving {9→B, 12→A}. A later
                // message 13 from A finds A already last, so nothing changes.
                int index = chatFriendMap.indexOfValue(bravarioId);
                if (index != chatFriendMap.size() - 1 || index == -1) {
                    if (index > -1) {
                        int key = chatFriendMap.keyAt(index);
                        chatFriendMap.delete(key);
                    }
                    chatFriendMap.put((int) msgId, bravarioId);
                }
                PageWeChatFragment.notifyListChanged();
            }
            while (waitChangeFInfos.size() > 0) {
                FriendInfo friendInfo = waitChangeFInfos.poll();
                DBFriendInfoService.updateByFriendInfo(db, friendInfo);
            }
            while (waitStrangers.size() > 0) {
                UserInfo uInfo = waitStrangers.poll();
                DBUserInfoService.addIncludeRes(db, uInfo);
            }
            DBManager.getInstance().closeSQLiteDBObject();
            this.pause();
        }
    }

    /**
     * Waits only while nothing is queued, checked under the same monitor as the queuing methods,
     * so an item queued after the last pass is not left waiting for the next awake.
     */
    private synchronized void pause() {
        try {
            if (flag && waitAddMsgs.isEmpty() && waitChangeFInfos.isEmpty() && waitStrangers.isEmpty()) {
                waitFlag = true;
                this.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void awake() {
        waitFlag = false;
        this.notifyAll();
    }

    /**
     * Takes the map from FriendManager once. It then starts the shared instance; after that, the
     * queuing methods call this again only while flag is false.
     */
    public void startMsgDBAddThread() {
        this.setName("BRAVARIO_WECHAT_dbLPThread");
        flag = true;
        if (chatFriendMap == null) {
            chatFriendMap = FriendManager.getInstance().getMsgMap();
        }
        thread.start();
    }

    /**
     * Clearing flag and waking the thread lets it leave pause and end the run loop at its next
     * check.
     */
    public synchronized void stopMsgDBAddThread() {
        flag = false;
        if (waitFlag) {
            awake();
        }
    }

    /**
     * Synchronized with pause, so the queue check in pause and this wake-up cannot interleave.
     * saveStranger and changeFriendInfo follow the same steps for their own queues.
     */
    public synchronized void saveMsg(MsgInfo msgInfo) {
        waitAddMsgs.offer(msgInfo);
        if (!flag) {
            startMsgDBAddThread();
        }
        if (waitFlag) {
            awake();
        }
    }

    public synchronized void saveStranger(UserInfo userInfo) {
        waitStrangers.offer(userInfo);
        if (!flag) {
            startMsgDBAddThread();
        }
        if (waitFlag) {
            awake();
        }
    }

    public synchronized void changeFriendInfo(FriendInfo fInfo) {
        waitChangeFInfos.offer(fInfo);
        if (!flag) {
            startMsgDBAddThread();
        }
        if (waitFlag) {
            awake();
        }
    }
}
