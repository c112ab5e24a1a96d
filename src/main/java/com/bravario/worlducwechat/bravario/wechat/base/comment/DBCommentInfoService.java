/*
 * Caches comments in SQLite, using two tables with the same columns: articleCommentInfo for type 0
 * and videoCommentInfo for type 1. Every method picks its table from type. Top-level (level 0) and
 * reply (level 1) rows share a table and are linked by parentId to the top-level commentId.
 * getListByBindId rebuilds that pairing as one flat list. The write methods are static
 * synchronized, so they serialize on the class monitor and can nest, since updateByCommentInfo is
 * called from within the add methods. The caller supplies the open database.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论本地缓存数据访问
 */
public class DBCommentInfoService {

    /**
     * 添加评论信息 若commentId存在则为修改
     *
     * @param commentInfo
     * @return
     */
    public synchronized static long addByCommentInfo(SQLiteDatabase db, CommentInfo commentInfo, int type) {
        // Works as an upsert keyed by commentId. An existing row is updated and the comment's own
        // id is returned. A new row is inserted and SQLite's row id is returned, or -1 if the
        // insert fails or type is neither 0 nor 1. Example: an existing commentId 42 returns 42.
        long newId = -1;
        //若主键id已存在则做修改处理
        if (existByCommentId(db, commentInfo.getCommentId(), type)) {
            updateByCommentInfo(db, commentInfo, type);
            newId = commentInfo.getCommentId();
        } else {
            // No type column is written; the comment's type is recorded only by which table
            // receives the row.
            ContentValues values = new ContentValues();
            values.put("commentId", commentInfo.getCommentId());
            values.put("userId", commentInfo.getUserId());
            values.put("bindId", commentInfo.getBindId());
            values.put("nickname", commentInfo.getNickname());
            values.put("headpicNav", commentInfo.getHeadpicNav());
            values.put("posttime", commentInfo.getPosttime());
            values.put("content", commentInfo.getContent());
            values.put("childrenCount", commentInfo.getChildrenCount());
            values.put("level", commentInfo.getLevel());
            values.put("parentId", commentInfo.getParentId());

            if (type == 0) {
                newId = db.insert("articleCommentInfo", null, values);
            } else if (type == 1) {
                newId = db.insert("videoCommentInfo", null, values);
            }
        }

        return newId;
    }

    /**
     * 添加二级评论
     *
     * @param oneCInfo  一级评论Model
     * @param twoCInfo  二级评论Model
     * @param type
     * @return
     */
    public synchronized static long addTwoLevelByCommentInfo(SQLiteDatabase db, CommentInfo oneCInfo, CommentInfo twoCInfo, int type) {
        //一级评论子数递增
        oneCInfo.setChildrenCount(oneCInfo.getChildrenCount() + 1);
        // The incremented count is saved before the reply is inserted. This also changes the
        // caller's oneCInfo object. Without it, getListByBindId, which only loads replies when
        // childrenCount is above 0, could miss the new reply. Example: a parent with count 0
        // becomes 1.
        updateByCommentInfo(db, oneCInfo, type);

        // The reply is inserted directly, without the existence check that addByCommentInfo
        // performs.
        ContentValues values = new ContentValues();
        values.put("commentId", twoCInfo.getCommentId());
        values.put("userId", twoCInfo.getUserId());
        values.put("bindId", twoCInfo.getBindId());
        values.put("nickname", twoCInfo.getNickname());
        values.put("headpicNav", twoCInfo.getHeadpicNav());
        values.put("posttime", twoCInfo.getPosttime());
        values.put("content", twoCInfo.getContent());
        values.put("childrenCount", twoCInfo.getChildrenCount());
        values.put("level", twoCInfo.getLevel());
        values.put("parentId", twoCInfo.getParentId());

        long newId = -1;
        if (type == 0) {
            newId = db.insert("articleCommentInfo", null, values);
        } else if (type == 1) {
            newId = db.insert("videoCommentInfo", null, values);
        }
        return newId;
    }

    /**
     * 添加评论集合
     *
     * @param commentInfos
     * @return
     */
    public synchronized static void addListByCommentInfos(SQLiteDatabase db, List<CommentInfo> commentInfos, int type) {
        // Each item is upserted separately, with no enclosing transaction. Only the listed objects
        // are stored, so replies held in each item's childList are not saved by this call.
        for (CommentInfo commentInfo : commentInfos) {
            addByCommentInfo(db, commentInfo, type);
        }
    }

    /**
     * 验证某评论是否存在
     *
     * @param commentId
     * @return
     */
    public static boolean existByCommentId(SQLiteDatabase db, int commentId,int type) {
        // True when at least one row in the chosen table has this commentId.
        Cursor cursor = null;
        String[] selectionArgs = {String.valueOf(commentId)};
        if (type==0) {
            cursor = db.query("articleCommentInfo", null, "commentId = ?", selectionArgs, null, null, null);
        }else if (type==1){
            cursor=db.query("videoCommentInfo", null, "commentId = ?", selectionArgs, null, null, null);
        }
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 根据BindId获取评论信息
     *
     * @param bindId    绑定id
     * @param offset    起始行
     * @param maxSelect 最大行数
     * @param type      0文章评论，1视频评论
     * @return
     */
    public static List<CommentInfo> getListByBindId(SQLiteDatabase db, int bindId, int offset, int maxSelect, int type) {
        String sql = "";
        // The argument order matches the placeholders: bindId, then the LIMIT offset, then the row
        // count. Example: offset 20 with maxSelect 10 returns the 21st through 30th top-level
        // comments.
        String[] args = {String.valueOf(bindId), String.valueOf(offset), String.valueOf(maxSelect)};

        Cursor cursor = null;
        if (type == 0) {
            // Paging counts only level-0 rows, ordered by commentId from highest to lowest.
            // Replies are appended afterwards, so the returned list can be longer than maxSelect.
            sql = "select * from articleCommentInfo WHERE bindId = ? and level = 0 ORDER BY commentId DESC LIMIT ?,?";
            cursor = db.rawQuery(sql, args);
        } else if (type == 1) {
            sql = "select * from videoCommentInfo WHERE bindId = ? and level = 0 ORDER BY commentId DESC LIMIT ?,?";
            cursor = db.rawQuery(sql, args);
        }

        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
        while (cursor.moveToNext()) {
            CommentInfo commInfo = new CommentInfo();
            commInfo.setCommentId(cursor.getInt(cursor
                    .getColumnIndex("commentId")));
            commInfo.setUserId(cursor.getInt(cursor
                    .getColumnIndex("userId")));
            commInfo.setBindId(cursor.getInt(cursor
                    .getColumnIndex("bindId")));
            commInfo.setNickname(cursor.getString(cursor
                    .getColumnIndex("nickname")));
            commInfo.setHeadpicNav(cursor.getString(cursor
                    .getColumnIndex("headpicNav")));
            commInfo.setPosttime(cursor.getLong(cursor
                    .getColumnIndex("posttime")));
            commInfo.setContent(cursor.getString(cursor.
                    getColumnIndex("content")));
            commInfo.setChildrenCount(cursor.getInt(cursor
                    .getColumnIndex("childrenCount")));
            commInfo.setLevel(cursor.getInt(cursor
                    .getColumnIndex("level")));
            commInfo.setParentId(cursor.getInt(cursor
                    .getColumnIndex("parentId")));
            // Type is not stored in the row, so it is restored from the table that was queried.
            commInfo.setType(type);

            commentInfos.add(commInfo);

            //查询子集
            if (commInfo.getChildrenCount() > 0) {
                String[] selectionArgs2 = {String.valueOf(commInfo.getCommentId())};
                Cursor cursor2 = null;
                if (type==0) {
                    cursor2 = db.query("articleCommentInfo", null, "parentId = ? and level = 1", selectionArgs2, null, null, null);
                }else if (type == 1){
                    cursor2=db.query("videoCommentInfo", null, "parentId = ? and level = 1", selectionArgs2, null, null, null);
                }

                while (cursor2.moveToNext()) {
                    CommentInfo childCommInfo = new CommentInfo();
                    childCommInfo.setCommentId(cursor2.getInt(cursor2
                            .getColumnIndex("commentId")));
                    childCommInfo.setUserId(cursor2.getInt(cursor2
                            .getColumnIndex("userId")));
                    childCommInfo.setBindId(cursor2.getInt(cursor2
                            .getColumnIndex("bindId")));
                    childCommInfo.setNickname(cursor2.getString(cursor2
                            .getColumnIndex("nickname")));
                    childCommInfo.setHeadpicNav(cursor2.getString(cursor2
                            .getColumnIndex("headpicNav")));
                    childCommInfo.setPosttime(cursor2.getLong(cursor2
                            .getColumnIndex("posttime")));
                    childCommInfo.setContent(cursor2.getString(cursor2
                            .getColumnIndex("content")));
                    childCommInfo.setChildrenCount(cursor2.getInt(cursor2
                            .getColumnIndex("childrenCount")));
                    childCommInfo
                            .setLevel(cursor2.getInt(cursor2
                                    .getColumnIndex("level")));
                    childCommInfo.setParentId(cursor2.getInt(cursor2
                            .getColumnIndex("parentId")));
                    childCommInfo.setType(type);

                    commentInfos.add(childCommInfo);
                }
                cursor2.close();
            }
        }
        cursor.close();
        return commentInfos;
    }

    /**
     * 根据评论主键删除
     *
     * @param commentId
     * @return
     */
    public synchronized static boolean deleteByCommentId(SQLiteDatabase db, int commentId, int type) {
        // Removes only the row with this commentId. Replies pointing to it through parentId stay
        // in the table, and no parent's childrenCount is decremented. Returns true when at least
        // one row was deleted.
        int temp = -1;
        String[] temp1 = {String.valueOf(commentId)};
        if (type == 0) {
            temp = db.delete("articleCommentInfo", "commentId = ?",
                    temp1);
        } else if (type == 1) {
            temp = db.delete("videoCommentInfo", "commentId = ?",
                    temp1);
        }

        return temp > 0;
    }

    /**
     * 根据绑定id删除
     *
     * @param bindId
     * @return
     */
    public synchronized static boolean deleteByBindId(SQLiteDatabase db, int bindId, int type) {
        // Deletes every cached row for the bound article or video, both top-level comments and
        // replies. Returns true if any row was removed.
        int temp = -1;
        String[] temp1 = {String.valueOf(bindId)};
        if (type == 0) {
            temp = db.delete("articleCommentInfo", "bindId = ?", temp1);

        } else if (type == 1) {
            temp = db.delete("videoCommentInfo", "bindId = ?", temp1);

        }
        return temp > 0;
    }

    /**
     * 修改评论信息
     *
     * @param commentInfo
     * @return
     */
    public synchronized static boolean updateByCommentInfo(SQLiteDatabase db, CommentInfo commentInfo, int type) {
        // Rewrites every column except commentId, which is used as the key. Returns true only if a
        // row with that commentId existed in the chosen table.
        int temp = -1;
        ContentValues values = new ContentValues();
        values.put("userId", commentInfo.getUserId());
        values.put("bindId", commentInfo.getBindId());
        values.put("nickname", commentInfo.getNickname());
        values.put("headpicNav", commentInfo.getHeadpicNav());
        values.put("posttime", commentInfo.getPosttime());
        values.put("content", commentInfo.getContent());
        values.put("childrenCount", commentInfo.getChildrenCount());
        values.put("level", commentInfo.getLevel());
        values.put("parentId", commentInfo.getParentId());

        String temp1[] = {String.valueOf(commentInfo.getCommentId())};
        if (type == 0) {
            temp = db.update("articleCommentInfo", values,
                    "commentId = ?", temp1);

        } else if (type == 1) {
            temp = db.update("videoCommentInfo", values,
                    "commentId = ?", temp1);
        }

        return temp > 0;
    }
}
