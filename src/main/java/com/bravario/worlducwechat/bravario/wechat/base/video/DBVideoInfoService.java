/*
 * Keeps full video details in the videoInfo SQLite table, keyed by videoId, and maps each
 * VideoInfo field to a column of the same name. Insert, update and delete are synchronized static
 * methods that share the class lock, while the lookup takes no lock. Unlike the brief-info
 * service, adding does no existence check and always inserts a row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.VideoInfo;

public class DBVideoInfoService {

    /**
     * 将对象加入到数据库中。
     *
     * @param db
     * @param videoInfo
     * @return 构造出的对象的ID
     */
    synchronized public static long addByVideoInfo(SQLiteDatabase db, VideoInfo videoInfo) {
        // Every column, videoId included, is set, so the row is complete on its first write.
        ContentValues values = new ContentValues();
        values.put("videoId", videoInfo.getVideoId());
        values.put("loginflag", videoInfo.getLoginflag());
        values.put("commentflag", videoInfo.getCommentflag());
        values.put("collectflag", videoInfo.getCollectflag());
        values.put("playid", videoInfo.getPlayid());
        values.put("videoUrl", videoInfo.getVideoUrl());
        values.put("title", videoInfo.getTitle());
        values.put("picNavPath", videoInfo.getPicNavPath());
        values.put("createDate", videoInfo.getCreateDate());
        values.put("playNum", videoInfo.getPlayNum());
        values.put("commentCount", videoInfo.getCommentCount());
        values.put("description", videoInfo.getDescription());
        values.put("totalTime", videoInfo.getTotalTime());
        values.put("spacemenuid", videoInfo.getSpacemenuid());
        values.put("spacemenuname", videoInfo.getSpacemenuname());

        // insert returns the new row id, or -1 when the row could not be inserted.
        long newid = db.insert("videoInfo", null, values);
        return newid;
    }


    /**
     * 将ID对应的对象取出。
     *
     * @param db
     * @param videoId
     * @return 对象
     */
    public static VideoInfo getByVideoId(SQLiteDatabase db, int videoId) {
        String[] args = {String.valueOf(videoId)};
        // A null projection selects all columns, so the mapping below can read each field by name.
        Cursor cursor = db.query("videoInfo", null, "videoId = ?", args, null, null, null);

        VideoInfo videoInfo = null;
        // Only the first matching row is mapped. With no match, the method returns null rather
        // than an empty object.
        if (cursor.moveToFirst()) {
            videoInfo = new VideoInfo();
            // getColumnIndex gives -1 for an unknown name, so each name here must match a column
            // of the table.
            videoInfo.setVideoId(cursor.getInt(cursor.getColumnIndex("videoId")));
            videoInfo.setLoginflag(cursor.getInt(cursor.getColumnIndex("loginflag")));
            videoInfo.setCommentflag(cursor.getInt(cursor.getColumnIndex("commentflag")));
            videoInfo.setCollectflag(cursor.getInt(cursor.getColumnIndex("collectflag")));
            videoInfo.setPlayid(cursor.getString(cursor.getColumnIndex("playid")));
            videoInfo.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
            videoInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            videoInfo.setPicNavPath(cursor.getString(cursor.getColumnIndex("picNavPath")));
            videoInfo.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
            videoInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
            videoInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            videoInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            videoInfo.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
            videoInfo.setSpacemenuid(cursor.getInt(cursor.getColumnIndex("spacemenuid")));
            videoInfo.setSpacemenuname(cursor.getString(cursor.getColumnIndex("spacemenuname")));
        }
        cursor.close();
        return videoInfo;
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
        // The result depends on the count of deleted rows, so an unknown id gives false rather
        // than an error.
        int result = db.delete("videoInfo", "videoId = ?", args);
        return result > 0;
    }

    /**
     * 更新对象。
     *
     * @param db
     * @param videoInfo
     * @return 更新成功，true；更新失败，false
     */
    synchronized public static boolean updateByVideoInfo(SQLiteDatabase db, VideoInfo videoInfo) {
        // videoId is left out of the values and used only in the where clause, so an update never
        // changes a row's id.
        ContentValues values = new ContentValues();
        values.put("loginflag", videoInfo.getLoginflag());
        values.put("commentflag", videoInfo.getCommentflag());
        values.put("collectflag", videoInfo.getCollectflag());
        values.put("playid", videoInfo.getPlayid());
        values.put("videoUrl", videoInfo.getVideoUrl());
        values.put("title", videoInfo.getTitle());
        values.put("picNavPath", videoInfo.getPicNavPath());
        values.put("createDate", videoInfo.getCreateDate());
        values.put("playNum", videoInfo.getPlayNum());
        values.put("commentCount", videoInfo.getCommentCount());
        values.put("description", videoInfo.getDescription());
        values.put("totalTime", videoInfo.getTotalTime());
        values.put("spacemenuid", videoInfo.getSpacemenuid());
        values.put("spacemenuname", videoInfo.getSpacemenuname());
        String[] args = {String.valueOf(videoInfo.getVideoId())};
        int result = db.update("videoInfo", values, "videoId = ?", args);
        // Zero matched rows gives false. If several rows share the videoId, all of them are
        // rewritten and the result is still true.
        return result > 0 ? true : false;
    }
}
