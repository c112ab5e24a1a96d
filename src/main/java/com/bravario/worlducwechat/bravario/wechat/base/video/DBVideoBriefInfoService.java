/*
 * Stores video summaries in the videoBriefInfo SQLite table, keyed by videoId, with static methods
 * for upsert, paged listing, lookup, delete and update. Writes are synchronized on the class. As a
 * result, the existence check in addByVideoBriefInfo and the insert or update that follows cannot
 * interleave with another write made through this class. Reads take no lock. The caller owns the
 * database handle, and each query closes its cursor before returning.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.VideoBriefInfo;

import java.util.ArrayList;
import java.util.List;

public class DBVideoBriefInfoService {

    /**
     * 将对象加入到数据库中。 若已存在，则更新。
     *
     * @param db
     * @param videoBriefInfo
     * @return 构造出的对象的ID
     */
    synchronized public static long addByVideoBriefInfo(SQLiteDatabase db, VideoBriefInfo videoBriefInfo) {
        // The result differs by path. An update returns the videoId itself, while an insert
        // returns SQLite's row id, which is -1 if the insert fails.
        long id;
        if (DBVideoBriefInfoService.existByVideoId(db, videoBriefInfo.getVideoId())) {
            // videoId is the match key, so the update rewrites every other column and leaves the
            // id as it is.
            DBVideoBriefInfoService.updateByVideoBriefInfo(db, videoBriefInfo);
            id = videoBriefInfo.getVideoId();
        } else {
            ContentValues values = new ContentValues();
            values.put("videoId", videoBriefInfo.getVideoId());
            values.put("title", videoBriefInfo.getTitle());
            values.put("picNavPath", videoBriefInfo.getPicNavPath());
            values.put("createDate", videoBriefInfo.getCreateDate());
            values.put("commentCount", videoBriefInfo.getCommentCount());
            values.put("playNum", videoBriefInfo.getPlayNum());
            values.put("totalTime", videoBriefInfo.getTotalTime());

            id = db.insert("videoBriefInfo", null, values);
        }
        return id;
    }

    /**
     * 将对象列表加入到数据库中。 若已存在，则更新。
     *
     * @param db
     * @param vidBrInfos
     */
    synchronized public static void addListByVidBrInfos(SQLiteDatabase db, List<VideoBriefInfo> vidBrInfos) {
        // Each item goes through the single-item upsert, and the same thread may take the class
        // lock again. There is no transaction, so if one item throws, the items before it stay
        // written.
        for (VideoBriefInfo videoBriefInfo : vidBrInfos) {
            DBVideoBriefInfoService.addByVideoBriefInfo(db, videoBriefInfo);
        }
    }

    /**
     * 取出所有的VideoBriefInfo
     * limit从x开始，起始记录从0开始
     *
     * @param db
     * @return VideoBriefInfo
     */
    public static List<VideoBriefInfo> getAllVideoBriefInfo(SQLiteDatabase db, int x, int y) {
        // x is the offset and y the row count. With x=20 and y=10, the query skips the 20 highest
        // videoIds and returns the next 10.
        String[] args = {String.valueOf(x), String.valueOf(y)};
        // Sorting by videoId in descending order puts the highest ids first. An offset past the
        // end yields an empty list, not null.
        Cursor cursor = db.rawQuery("select * from videoBriefInfo ORDER BY videoId DESC LIMIT ?,?", args);
        List<VideoBriefInfo> vbInfos = new ArrayList<VideoBriefInfo>();
        while (cursor.moveToNext()) {
            VideoBriefInfo videoBriefInfo = new VideoBriefInfo();
            // Columns are looked up by name, so the mapping does not depend on the table's column
            // order.
            videoBriefInfo.setVideoId(cursor.getInt(cursor.getColumnIndex("videoId")));
            videoBriefInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            videoBriefInfo.setPicNavPath(cursor.getString(cursor.getColumnIndex("picNavPath")));
            videoBriefInfo.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
            videoBriefInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            videoBriefInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
            videoBriefInfo.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
            vbInfos.add(videoBriefInfo);
        }
        cursor.close();
        return vbInfos;
    }

    /**
     * 将ID对应的对象取出。
     *
     * @param db
     * @param videoId
     * @return 对象
     */
    public static VideoBriefInfo getByVideoId(SQLiteDatabase db, int videoId) {
        String[] args = {String.valueOf(videoId)};
        // Only the first matching row is read, and no match returns null.
        Cursor cursor = db.query("videoBriefInfo", null, "videoId = ?", args, null, null, null);

        VideoBriefInfo videoBriefInfo = null;
        if (cursor.moveToFirst()) {
            videoBriefInfo = new VideoBriefInfo();
            videoBriefInfo.setVideoId(cursor.getInt(cursor.getColumnIndex("videoId")));
            videoBriefInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            videoBriefInfo.setPicNavPath(cursor.getString(cursor.getColumnIndex("picNavPath")));
            videoBriefInfo.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
            videoBriefInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            videoBriefInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
            videoBriefInfo.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
        }
        cursor.close();
        return videoBriefInfo;
    }

    /**
     * 判断ID对应的对象是否已存在
     *
     * @param db
     * @param videoId
     * @return 存在，true；不存在，false
     */
    public static boolean existByVideoId(SQLiteDatabase db, int videoId) {
        String[] args = {String.valueOf(videoId)};
        Cursor cursor = db.query("videoBriefInfo", null, "videoId = ?", args, null, null, null);
        // moveToFirst is true only when at least one row matched.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 将ID对应的对象删除掉。
     *
     * @param db
     * @param videoId
     * @return 成功删除，true；未删除或删除失败，false
     */
    synchronized public static boolean deleteByVideoId(SQLiteDatabase db, int videoId) {
        String[] args = {String.valueOf(videoId)};
        // delete returns the number of removed rows, so false means no row had this id.
        int result = db.delete("videoBriefInfo", "videoId = ?", args);
        return result > 0;
    }

    /**
     * 将管理的对象全部删除掉
     *
     * @param db
     * @return 成功删除，true；未删除或删除失败，false
     */
    synchronized public static boolean deleteAll(SQLiteDatabase db) {
        // An empty table also yields false, because zero rows were removed.
        int result = db.delete("videoBriefInfo", null, null);
        return result > 0;
    }

    /**
     * 更新对象。
     *
     * @param db
     * @param videoBriefInfo
     * @return 更新成功，true；更新失败，false
     */
    synchronized public static boolean updateByVideoBriefInfo(SQLiteDatabase db, VideoBriefInfo videoBriefInfo) {
        ContentValues values = new ContentValues();
        values.put("title", videoBriefInfo.getTitle());
        values.put("picNavPath", videoBriefInfo.getPicNavPath());
        values.put("createDate", videoBriefInfo.getCreateDate());
        values.put("commentCount", videoBriefInfo.getCommentCount());
        values.put("playNum", videoBriefInfo.getPlayNum());
        values.put("totalTime", videoBriefInfo.getTotalTime());
        // Rows are matched by videoId, which is not itself among the values. False means no row
        // had that id.
        String[] args = {String.valueOf(videoBriefInfo.getVideoId())};
        int result = db.update("videoBriefInfo", values, "videoId = ?", args);
        return result > 0;
    }
}
