package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;

/**
 * 
* @ClassName DBUserInfoService
* @Description 个人信息数据层
 */
public class DBUserInfoService
{
    /**
     * 
    * @Title addByUserInfo
    * @Description 添加个人信息（不包括资源信息）
    * @param db
    * @param userInfo
    * @return
     */
    public synchronized static long addByUserInfo(SQLiteDatabase db, UserInfo userInfo)
    {
        // Inserts only the userInfo row, with no duplicate check, so calling this twice for one
        // bravarioId can leave two rows unless the table schema forbids it. Returns the new row id,
        // or -1 if SQLiteDatabase.insert fails.
        long rowid;
        ContentValues values = new ContentValues();
        values.put("username", userInfo.getUsername());
        values.put("nickname", userInfo.getNickname());
        values.put("jid", userInfo.getJid());
        values.put("bravarioId", userInfo.getBravarioId());
        values.put("type", userInfo.getType());
        values.put("quanPin", userInfo.getQuanPin());
        values.put("email", userInfo.getEmail());
        values.put("sex", userInfo.getSex());
        values.put("province", userInfo.getProvince());
        values.put("city", userInfo.getCity());
        values.put("isenterprise", userInfo.getIsenterprise());
        values.put("euserId", userInfo.getEuserId());
        values.put("euserName", userInfo.getEuserName());
        values.put("headImgNavPath", userInfo.getHeadImgNavPath());
        values.put("headImgNetPath", userInfo.getHeadImgNetPath());
        values.put("relation", userInfo.getRelation());
        rowid = db.insert("userInfo", null, values);
        return rowid;
    }

    /**
     * 
    * @Title addIncludeRes
    * @Description 添加个人信息（包括资源信息）
    * @param db
    * @param userInfo
    * @return
     */
    public synchronized static long addIncludeRes(SQLiteDatabase db, UserInfo userInfo)
    {
        long rowid;
        // Upsert keyed on bravarioId: an existing user is updated (with resources), a new one is
        // inserted, so repeated calls do not add duplicate rows through this path.
        if (existByBravarioId(db, userInfo.getBravarioId()))
        {
            updateIncludeRes(db, userInfo);
            // On the update path the returned value is the bravarioId, not a row id, and the result
            // of the update is not checked; callers cannot tell from the return value which branch
            // ran.
            rowid = userInfo.getBravarioId();
        }
        else
        {
            // A null resource is allowed: the user row is still inserted, and no userResource row
            // is written for that bravarioId.
            if (userInfo.getUserResource() != null)
            {
                // The resource row is written before the user row and its result is ignored, so if
                // the user insert then fails the resource row stays behind.
                DBUserResourceService.addByUserResource(db, userInfo.getUserResource());
            }
            ContentValues values = new ContentValues();
            values.put("username", userInfo.getUsername());
            values.put("nickname", userInfo.getNickname());
            values.put("jid", userInfo.getJid());
            values.put("bravarioId", userInfo.getBravarioId());
            values.put("type", userInfo.getType());
            values.put("quanPin", userInfo.getQuanPin());
            values.put("email", userInfo.getEmail());
            values.put("sex", userInfo.getSex());
            values.put("province", userInfo.getProvince());
            values.put("city", userInfo.getCity());
            values.put("isenterprise", userInfo.getIsenterprise());
            values.put("euserId", userInfo.getEuserId());
            values.put("euserName", userInfo.getEuserName());
            values.put("headImgNavPath", userInfo.getHeadImgNavPath());
            values.put("headImgNetPath", userInfo.getHeadImgNetPath());
            values.put("relation", userInfo.getRelation());
            // Returns the row id, or -1 on failure; the resource insert above is not rolled back.
            rowid = db.insert("userInfo", null, values);
        }
        return rowid;
    }

    /**
     * 
    * @Title getAllStranger
    * @Description 获取所有陌生人
    * @param db
    * @return
     */
    public static SparseArray<UserInfo> getAllStranger(SQLiteDatabase db)
    {
        // The INNER JOIN keeps only users that also have a userResource row, so a stranger saved
        // without resources is left out. Relation 0 is the value this query treats as a stranger.
        String sql = "SELECT u.username, u.nickname, u.jid, u.bravarioId, u.type, u.quanPin, u.email," +
                " u.sex, u.province, u.city, u.isenterprise, u.euserId, u.euserName, u.headImgNavPath," +
                " u.headImgNetPath, u.relation, res.blogNum, res.videoNum, res.vipVideoNum," +
                " res.friendNum, res.leavewordNum, res.miniblogNum, res.albumNum," +
                " res.visit_todayNum, res.visit_sumNum FROM userInfo u INNER JOIN userResource res ON u.bravarioId = res.bravarioId WHERE u.relation == 0";
        Cursor cursor = db.rawQuery(sql, null);
        // Keyed by bravarioId; SparseArray.append is fastest when keys arrive in ascending order,
        // but the query has no ORDER BY, so this only affects speed. A duplicate bravarioId
        // overwrites the earlier entry.
        SparseArray<UserInfo> stangers = new SparseArray<UserInfo>();
        while (cursor.moveToNext())
        {
            // Each stranger is built as a FriendInfo and stored under the UserInfo type, so
            // callers can cast when they need the subclass.
            FriendInfo userInfo = new FriendInfo();
            userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            userInfo.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            userInfo.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            userInfo.setQuanPin(cursor.getString(cursor.getColumnIndex("quanPin")));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
            userInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            userInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInfo.setIsenterprise(cursor.getInt(cursor.getColumnIndex("isenterprise")));
            userInfo.setEuserId(cursor.getString(cursor.getColumnIndex("euserId")));
            userInfo.setEuserName(cursor.getString(cursor.getColumnIndex("euserName")));
            userInfo.setHeadImgNavPath(cursor.getString(cursor.getColumnIndex("headImgNavPath")));
            userInfo.setHeadImgNetPath(cursor.getString(cursor.getColumnIndex("headImgNetPath")));
            userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
            UserResource userResource = new UserResource();
            // The resource takes its bravarioId from the joined user column, which the join
            // condition makes equal to res.bravarioId.
            userResource.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userResource.setBlogNum(cursor.getInt(cursor.getColumnIndex("blogNum")));
            userResource.setVideoNum(cursor.getInt(cursor.getColumnIndex("videoNum")));
            userResource.setVipVideoNum(cursor.getInt(cursor.getColumnIndex("vipVideoNum")));
            userResource.setFriendNum(cursor.getInt(cursor.getColumnIndex("friendNum")));
            userResource.setLeavewordNum(cursor.getInt(cursor.getColumnIndex("leavewordNum")));
            userResource.setMiniblogNum(cursor.getInt(cursor.getColumnIndex("miniblogNum")));
            userResource.setAlbumNum(cursor.getInt(cursor.getColumnIndex("albumNum")));
            userResource.setVisit_todayNum(cursor.getInt(cursor.getColumnIndex("visit_todayNum")));
            userResource.setVisit_sumNum(cursor.getInt(cursor.getColumnIndex("visit_sumNum")));
            userInfo.setUserResource(userResource);
            stangers.append(userInfo.getBravarioId(), userInfo);
        }
        // The cursor is not closed if a getter throws, for example when a column name is absent
        // and getColumnIndex returns -1.
        cursor.close();
        return stangers;
    }

    /**
     * 
    * @Title getByBravarioId
    * @Description 通过worlducId获取个人信息（不包含资源）
    * @param db
    * @param bravarioId
    * @return
     */
    public static UserInfo getByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        // Returns null when no row matches; with several matches only the first row is read. The
        // resource field is left unset.
        UserInfo userInfo = null;
        String[] args = { String.valueOf(bravarioId) };
        Cursor cursor = db.query("userInfo", null, "bravarioId = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            userInfo = new UserInfo();
            userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            userInfo.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            userInfo.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            userInfo.setQuanPin(cursor.getString(cursor.getColumnIndex("quanPin")));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
            userInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            userInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInfo.setIsenterprise(cursor.getInt(cursor.getColumnIndex("isenterprise")));
            userInfo.setEuserId(cursor.getString(cursor.getColumnIndex("euserId")));
            userInfo.setEuserName(cursor.getString(cursor.getColumnIndex("euserName")));
            userInfo.setHeadImgNavPath(cursor.getString(cursor.getColumnIndex("headImgNavPath")));
            userInfo.setHeadImgNetPath(cursor.getString(cursor.getColumnIndex("headImgNetPath")));
            userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
        }
        cursor.close();
        return userInfo;
    }

    /**
     * 
    * @Title existByBravarioId
    * @Description 通过worlducId判断是否已存在
    * @param db
    * @param bravarioId
    * @return
     */
    public static boolean existByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        // Reads every column only to test for a row; true as soon as one row has this bravarioId.
        boolean exist = false;
        String[] args = { String.valueOf(bravarioId) };
        Cursor cursor = db.query("userInfo", null, "bravarioId = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * 
    * @Title getIncludeResByUsername
    * @Description 通过username获取个人信息（包含资源）
    * @param db
    * @param username
    * @return
     */
    public static UserInfo getIncludeResByUsername(SQLiteDatabase db, String username)
    {
        // Returns null when no user matches the username. The resource is looked up separately, so
        // it can still be null when no userResource row exists for the found bravarioId.
        UserInfo userInfo = null;
        String[] args = { username };
        Cursor cursor = db.query("userInfo", null, "username = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            userInfo = new UserInfo();
            userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            userInfo.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            userInfo.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            userInfo.setQuanPin(cursor.getString(cursor.getColumnIndex("quanPin")));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
            userInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            userInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInfo.setIsenterprise(cursor.getInt(cursor.getColumnIndex("isenterprise")));
            userInfo.setEuserId(cursor.getString(cursor.getColumnIndex("euserId")));
            userInfo.setEuserName(cursor.getString(cursor.getColumnIndex("euserName")));
            userInfo.setHeadImgNavPath(cursor.getString(cursor.getColumnIndex("headImgNavPath")));
            userInfo.setHeadImgNetPath(cursor.getString(cursor.getColumnIndex("headImgNetPath")));
            userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
        }
        cursor.close();
        // The resource is loaded only after the first cursor is closed, so only one cursor is open
        // at a time.
        if (userInfo != null)
        {
            UserResource res = DBUserResourceService.getByBravarioId(db, userInfo.getBravarioId());
            userInfo.setUserResource(res);
        }
        return userInfo;
    }

    /**
     * 
    * @Title getByUsername
    * @Description 通过username获取个人信息（不包含资源）
    * @param db
    * @param username
    * @return
     */
    public static UserInfo getByUsername(SQLiteDatabase db, String username)
    {
        // Same lookup as getIncludeResByUsername without loading the resource; null when there is
        // no match, and only the first match is read if usernames repeat.
        UserInfo userInfo = null;
        String[] args = { username };
        Cursor cursor = db.query("userInfo", null, "username = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            userInfo = new UserInfo();
            userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            userInfo.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            userInfo.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            userInfo.setQuanPin(cursor.getString(cursor.getColumnIndex("quanPin")));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
            userInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            userInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInfo.setIsenterprise(cursor.getInt(cursor.getColumnIndex("isenterprise")));
            userInfo.setEuserId(cursor.getString(cursor.getColumnIndex("euserId")));
            userInfo.setEuserName(cursor.getString(cursor.getColumnIndex("euserName")));
            userInfo.setHeadImgNavPath(cursor.getString(cursor.getColumnIndex("headImgNavPath")));
            userInfo.setHeadImgNetPath(cursor.getString(cursor.getColumnIndex("headImgNetPath")));
            userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
        }
        cursor.close();
        return userInfo;
    }

    /**
     * 
    * @Title deleteByBravarioId
    * @Description 通过worlducId删除个人信息
    * @param db
    * @param bravarioId
    * @return
     */
    public synchronized static boolean deleteByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        // Deletes only the userInfo row; any userResource row for the same bravarioId stays unless
        // DBUserResourceService.deleteByBravarioId is also called.
        String[] args = { String.valueOf(bravarioId) };
        int result = db.delete("userInfo", "bravarioId = ?", args);
        // True if at least one row was removed.
        return result > 0;
    }

    /**
     * 
    * @Title updateIncludeRes
    * @Description 修改个人信息（包括资源）
    * @param db
    * @param userInfo
    * @return
     */
    public synchronized static boolean updateIncludeRes(SQLiteDatabase db, UserInfo userInfo)
    {
        // The resource update result is ignored, and if no userResource row exists it is not
        // created, so a user first saved without resources never gains a resource row through this
        // path.
        if (userInfo.getUserResource() != null)
        {
            DBUserResourceService.updateByUserResource(db, userInfo.getUserResource());
        }
        // Username is not in the update set, so the stored username never changes here; bravarioId
        // is written back to the same value it is matched on.
        ContentValues values = new ContentValues();
        values.put("nickname", userInfo.getNickname());
        values.put("jid", userInfo.getJid());
        values.put("bravarioId", userInfo.getBravarioId());
        values.put("type", userInfo.getType());
        values.put("quanPin", userInfo.getQuanPin());
        values.put("email", userInfo.getEmail());
        values.put("sex", userInfo.getSex());
        values.put("province", userInfo.getProvince());
        values.put("city", userInfo.getCity());
        values.put("isenterprise", userInfo.getIsenterprise());
        values.put("euserId", userInfo.getEuserId());
        values.put("euserName", userInfo.getEuserName());
        values.put("headImgNavPath", userInfo.getHeadImgNavPath());
        values.put("headImgNetPath", userInfo.getHeadImgNetPath());
        values.put("relation", userInfo.getRelation());
        String[] args = { String.valueOf(userInfo.getBravarioId()) };
        // False when no row has this bravarioId; nothing is inserted in that case.
        int result = db.update("userInfo", values, "bravarioId = ?", args);
        return result > 0;
    }

    /**
     * 
    * @Title updateByUserInfo
    * @Description 修改个人信息（不包括资源）
    * @param db
    * @param userInfo
    * @return
     */
    public synchronized static boolean updateByUserInfo(SQLiteDatabase db, UserInfo userInfo)
    {
        // Same column set as updateIncludeRes, without touching userResource.
        ContentValues values = new ContentValues();
        values.put("nickname", userInfo.getNickname());
        values.put("jid", userInfo.getJid());
        values.put("bravarioId", userInfo.getBravarioId());
        values.put("type", userInfo.getType());
        values.put("quanPin", userInfo.getQuanPin());
        values.put("email", userInfo.getEmail());
        values.put("sex", userInfo.getSex());
        values.put("province", userInfo.getProvince());
        values.put("city", userInfo.getCity());
        values.put("isenterprise", userInfo.getIsenterprise());
        values.put("euserId", userInfo.getEuserId());
        values.put("euserName", userInfo.getEuserName());
        values.put("headImgNavPath", userInfo.getHeadImgNavPath());
        values.put("headImgNetPath", userInfo.getHeadImgNetPath());
        values.put("relation", userInfo.getRelation());
        String[] args = { String.valueOf(userInfo.getBravarioId()) };
        int result = db.update("userInfo", values, "bravarioId = ?", args);
        return result > 0;
    }
}
