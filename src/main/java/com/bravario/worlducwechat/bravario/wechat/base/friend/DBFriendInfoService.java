/*
 * Stores friends by writing the shared profile through DBUserInfoService first and touching the
 * friendInfo table only when that step reports success. The reads use one joined column list and
 * map it into FriendInfo the same way in both readers. updateList picks insert or update for each
 * item by checking friendInfo alone, and the addBy, update and delete methods are static
 * synchronized, so they share the class lock.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists friends as two rows keyed by bravarioId: the shared profile in userInfo (through
 * DBUserInfoService) and friend-only fields in friendInfo, read back through an inner join.
 */
public class DBFriendInfoService {

    /**
     * The friendInfo insert runs only when addByUserInfo returns a value greater than zero.
     * Otherwise nothing is written to friendInfo, and the caller gets no signal either way because
     * this method returns void and ignores the insert result.
     */
    public static synchronized void addByFriendInfo(SQLiteDatabase db,
                                                    FriendInfo friendInfo) {
        if (DBUserInfoService.addByUserInfo(db, friendInfo) > 0) {
            ContentValues values = new ContentValues();
            values.put("bravarioId", friendInfo.getBravarioId());
            values.put("isRecentChat", friendInfo.getIsRecentChat());
            values.put("groupName", friendInfo.getGroupName());
            values.put("remarkName", friendInfo.getRemarkName());
            values.put("rNameQuanPin", friendInfo.getrNameQuanPin());
            values.put("unreadMsgCount", friendInfo.getUnReadMsgCount());
            values.put("rNamePYShort", friendInfo.getrNamePYShort());
            db.insert("friendInfo", null, values);
        }

    }

    /**
     * Each item is written separately, with no transaction around the loop, so items already
     * written stay if a later one throws. An empty list writes nothing, and a null list throws
     * NullPointerException at the for-each. The nested addByFriendInfo calls re-enter the class
     * lock already held here.
     */
    public static synchronized void addListByfInfos(SQLiteDatabase db,
                                                    List<FriendInfo> fInfos) {
        for (FriendInfo friendInfo : fInfos)
            addByFriendInfo(db, friendInfo);

    }

    /**
     * Only friendInfo is checked, so an id that has a userInfo row but no friendInfo row counts as
     * absent. This method is not synchronized, so it does not take the class lock.
     */
    public static boolean existByFriendId(SQLiteDatabase db, int friendId) {
        String[] selectionArgs = {String.valueOf(friendId)};
        Cursor c = db.query("friendInfo", null, "bravarioId = ?", selectionArgs,
                null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * The INNER JOIN returns only ids that have rows in both tables. Rows come back sorted by
     * rNamePYShort, and in SQLite's ascending order any NULL values sort first. With no matching
     * rows the result is an empty list, never null.
     */
    public static List<FriendInfo> getAllFriends(SQLiteDatabase db) {
        Cursor c = db
                .rawQuery(
                        "SELECT u.username, u.nickname, u.jid, u.bravarioId, u.type, u.quanPin, "
                                + " u.email, u.sex, u.province, u.city, u.isenterprise, u.euserId, u.euserName, "
                                + "u.headImgNavPath, u.headImgNetPath, u.relation, "
                                + "f.isRecentChat, f.groupName, f.remarkName, f.rNameQuanPin, f.rNamePYShort, f.unreadMsgCount "
                                + "from userInfo u INNER JOIN friendInfo f on u.bravarioId = f.bravarioId "
                                + "ORDER BY f.rNamePYShort", null);
        List<FriendInfo> fInfos = new ArrayList<FriendInfo>();
        // The cursor starts before the first row, so moveToNext visits every row, including the
        // first.
        while (c.moveToNext()) {
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.setUsername(c.getString(c.getColumnIndex("username")));
            friendInfo.setNickname(c.getString(c.getColumnIndex("nickname")));
            friendInfo.setJid(c.getString(c.getColumnIndex("jid")));
            friendInfo.setBravarioId(c.getInt(c.getColumnIndex("bravarioId")));
            friendInfo.setType(c.getString(c.getColumnIndex("type")));
            friendInfo.setQuanPin(c.getString(c.getColumnIndex("quanPin")));
            friendInfo.setEmail(c.getString(c.getColumnIndex("email")));
            friendInfo.setSex(c.getString(c.getColumnIndex("sex")));
            friendInfo.setProvince(c.getString(c.getColumnIndex("province")));
            friendInfo.setCity(c.getString(c.getColumnIndex("city")));
            friendInfo.setIsenterprise(c.getInt(c.getColumnIndex("isenterprise")));
            friendInfo.setEuserId(c.getString(c.getColumnIndex("euserId")));
            friendInfo.setEuserName(c.getString(c.getColumnIndex("euserName")));
            friendInfo.setHeadImgNavPath(c.getString(c
                    .getColumnIndex("headImgNavPath")));
            friendInfo.setHeadImgNetPath(c.getString(c
                    .getColumnIndex("headImgNetPath")));
            friendInfo.setRelation(c.getInt(c.getColumnIndex("relation")));
            friendInfo.setIsRecentChat(c.getInt(c
                    .getColumnIndex("isRecentChat")));
            friendInfo.setGroupName(c.getString(c.getColumnIndex("groupName")));
            friendInfo
                    .setRemarkName(c.getString(c.getColumnIndex("remarkName")));
            friendInfo.setrNameQuanPin(c.getString(c
                    .getColumnIndex("rNameQuanPin")));
            friendInfo.setrNamePYShort(c.getString(c
                    .getColumnIndex("rNamePYShort")));
            friendInfo.setUnReadMsgCount(c.getInt(c
                    .getColumnIndex("unreadMsgCount")));
            fInfos.add(friendInfo);
        }
        c.close();
        return fInfos;
    }

    /**
     * Returns null when the joined query finds nothing. For example, an id with a userInfo row but
     * no friendInfo row yields null.
     */
    public static FriendInfo getByFriendInfo(SQLiteDatabase db, int bravarioId) {
        String[] selectionArgs = {String.valueOf(bravarioId)};
        Cursor c = db
                .rawQuery(
                        "SELECT u.username, u.nickname, u.jid, u.bravarioId, u.type, u.quanPin, "
                                + " u.email, u.sex, u.province, u.city, u.isenterprise, u.euserId, u.euserName, "
                                + "u.headImgNavPath, u.headImgNetPath, u.relation, "
                                + "f.isRecentChat, f.groupName, f.remarkName, f.rNameQuanPin, f.rNamePYShort, f.unreadMsgCount "
                                + "from userInfo u INNER JOIN friendInfo f on u.bravarioId = f.bravarioId where u.bravarioId = ?", selectionArgs);
        FriendInfo fInfo = null;
        if (c.moveToFirst()) {
            fInfo = new FriendInfo();
            fInfo.setUsername(c.getString(c.getColumnIndex("username")));
            fInfo.setNickname(c.getString(c.getColumnIndex("nickname")));
            fInfo.setJid(c.getString(c.getColumnIndex("jid")));
            fInfo.setBravarioId(c.getInt(c.getColumnIndex("bravarioId")));
            fInfo.setType(c.getString(c.getColumnIndex("type")));
            fInfo.setQuanPin(c.getString(c.getColumnIndex("quanPin")));
            fInfo.setEmail(c.getString(c.getColumnIndex("email")));
            fInfo.setSex(c.getString(c.getColumnIndex("sex")));
            fInfo.setProvince(c.getString(c.getColumnIndex("province")));
            fInfo.setCity(c.getString(c.getColumnIndex("city")));
            fInfo.setIsenterprise(c.getInt(c.getColumnIndex("isenterprise")));
            fInfo.setEuserId(c.getString(c.getColumnIndex("euserId")));
            fInfo.setEuserName(c.getString(c.getColumnIndex("euserName")));
            fInfo.setHeadImgNavPath(c.getString(c
                    .getColumnIndex("headImgNavPath")));
            fInfo.setHeadImgNetPath(c.getString(c
                    .getColumnIndex("headImgNetPath")));
            fInfo.setRelation(c.getInt(c.getColumnIndex("relation")));
            fInfo.setIsRecentChat(c.getInt(c
                    .getColumnIndex("isRecentChat")));
            fInfo.setGroupName(c.getString(c.getColumnIndex("groupName")));
            fInfo.setRemarkName(c.getString(c.getColumnIndex("remarkName")));
            fInfo.setrNameQuanPin(c.getString(c
                    .getColumnIndex("rNameQuanPin")));
            fInfo.setrNamePYShort(c.getString(c
                    .getColumnIndex("rNamePYShort")));
            fInfo.setUnReadMsgCount(c.getInt(c
                    .getColumnIndex("unreadMsgCount")));
        }
        c.close();
        return fInfo;
    }

    /**
     * The userInfo row is deleted first and its result is discarded. The return value reflects
     * only the friendInfo delete. For example, an id present only in userInfo loses that row and
     * the method still returns false.
     */
    public static synchronized boolean deleteByBravarioId(SQLiteDatabase db,
                                                         int bravarioId) {
        DBUserInfoService.deleteByBravarioId(db, bravarioId);
        String[] whereArgs = {String.valueOf(bravarioId)};
        int res = db.delete("friendInfo", "bravarioId = ?", whereArgs);
        return res > 0;
    }

    /**
     * For each item, an existing friendInfo row for its bravarioId leads to updateByFriendInfo.
     * Otherwise addByFriendInfo runs, which also inserts into userInfo through DBUserInfoService.
     */
    public static synchronized void updateList(SQLiteDatabase db,
                                               List<FriendInfo> fInfos) {
        for (FriendInfo fInfo : fInfos) {
            if (existByFriendId(db, fInfo.getBravarioId()))
                updateByFriendInfo(db, fInfo);
            else
                addByFriendInfo(db, fInfo);
        }
    }

    /**
     * Returns true only when the userInfo update succeeds and at least one friendInfo row changes.
     * For example, an id that exists in userInfo but not in friendInfo has its profile updated and
     * still returns false.
     */
    public static synchronized boolean updateByFriendInfo(SQLiteDatabase db,
                                                          FriendInfo friendInfo) {
        boolean flag;
        // friendInfo is touched only after the userInfo update succeeds; bravarioId is left out of
        // the values because it is the match key.
        flag = DBUserInfoService.updateByUserInfo(db, friendInfo);
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("isRecentChat", friendInfo.getIsRecentChat());
            values.put("groupName", friendInfo.getGroupName());
            values.put("remarkName", friendInfo.getRemarkName());
            values.put("rNameQuanPin", friendInfo.getrNameQuanPin());
            values.put("rNamePYShort", friendInfo.getrNamePYShort());
            values.put("unreadMsgCount", friendInfo.getUnReadMsgCount());
            String[] whereArgs = {String.valueOf(friendInfo.getBravarioId())};
            int res = db.update("friendInfo", values, "bravarioId = ?", whereArgs);
            // db.update returns the number of rows affected, so 0 means no friendInfo row matched
            // the id.
            if (res <= 0) {
                flag = false;
            }
        }
        return flag;
    }
}
