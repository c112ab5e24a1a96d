/*
 * Caches full article records in the SQLite table articleInfo, keyed by articleId.
 * addByArticleInfo updates an existing row or inserts a new one, and getByArticleId rebuilds an
 * ArticleInfo from a single row. Columns map one-to-one onto ArticleInfo getters and setters, so a
 * field added to the model has to be added to the insert, update and read lists together. The
 * write methods are static synchronized and share the class lock.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.ArticleInfo;

public class DBArticleInfoService {
	
	/**
	 * 保存文章信息，如果该文章在数据库中已经存在，则更新
	 *
	 * @return 已存在时返回文章ID，否则返回插入的行ID
	 */
	public static synchronized long addByArticleInfo(SQLiteDatabase db, ArticleInfo articleInfo){
        // The check and the write both happen while the class lock is held for the whole call, so
        // two adds through this method do not interleave between them.
        if(existByArticleId(db, articleInfo.getArticleId())){
            updateByArticleInfo(db, articleInfo);
            // An existing row returns the article ID. A new row returns the row ID from insert,
            // which is -1 when the insert fails.
            return articleInfo.getArticleId();
        }else{
            ContentValues values = new ContentValues();
            values.put("articleId", articleInfo.getArticleId());
            values.put("loginflag", articleInfo.getLoginflag());
            values.put("commentflag", articleInfo.getCommentflag());
            values.put("collectflag", articleInfo.getCollectflag());
            values.put("title", articleInfo.getTitle());
            values.put("spacemenuid", articleInfo.getSpacemenuid());
            values.put("spacemenuname", articleInfo.getSpacemenuname());
            values.put("posttime", articleInfo.getPosttime());
            values.put("readCount", articleInfo.getReadCount());
            values.put("commentCount", articleInfo.getCommentCount());
            values.put("isvip", articleInfo.getIsvip());
            values.put("content", articleInfo.getContent());
            values.put("attCount", articleInfo.getAttCount());
            // newUPTime is stored as given and read back with getLong, the same way as posttime.
            values.put("newUPTime", articleInfo.getNewUPTime());
            
            return db.insert("articleInfo", null, values);
        }
    }
	
	/**
     * 通过文章ID判断文章是否存在
     */
    public static boolean existByArticleId(SQLiteDatabase db, int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        // Only whether a row exists matters here, and the cursor is closed before returning.
        Cursor cursor = db.query("articleInfo", null, "articleId = ?", whereArgs, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
	
	/**
     * 通过文章ID获得文章
     *
     * @return 文章信息
     */
    public static ArticleInfo getByArticleId(SQLiteDatabase db, int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        Cursor cursor = db.query("articleInfo", null, "articleId = ?", whereArgs, null, null, null);
        ArticleInfo articleInfo = null;
        // Returns null when no row matches, and with several matching rows only the first is read.
        if(cursor.moveToFirst()){
            articleInfo = new ArticleInfo();
            articleInfo.setArticleId(cursor.getInt(cursor.getColumnIndex("articleId")));
            // The three flags and isvip are read back as ints, using the same column names as the
            // insert and update.
            articleInfo.setLoginflag(cursor.getInt(cursor.getColumnIndex("loginflag")));
            articleInfo.setCommentflag(cursor.getInt(cursor.getColumnIndex("commentflag")));
            articleInfo.setCollectflag(cursor.getInt(cursor.getColumnIndex("collectflag")));
            articleInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            articleInfo.setSpacemenuid(cursor.getInt(cursor.getColumnIndex("spacemenuid")));
            articleInfo.setSpacemenuname(cursor.getString(cursor.getColumnIndex("spacemenuname")));
            articleInfo.setPosttime(cursor.getLong(cursor.getColumnIndex("posttime")));
            articleInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
            articleInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            articleInfo.setIsvip(cursor.getInt(cursor.getColumnIndex("isvip")));
            articleInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            articleInfo.setAttCount(cursor.getInt(cursor.getColumnIndex("attCount")));
            articleInfo.setNewUPTime(cursor.getLong(cursor.getColumnIndex("newUPTime")));
        }
        cursor.close();
        return articleInfo;
    }
    
    /**
     * 通过文章ID删除文章
     *
     * @return 是否成功
     */
    public static synchronized boolean deleteByArticleId(SQLiteDatabase db,int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        // Returns false when no row had that ID.
        return db.delete("articleInfo", "articleId = ?", whereArgs) > 0;
    }
    
    /**
     * 通过articleInfo更新article中的数据库
     *
     * @param articleInfo 文章信息
     * @return 是否更新数据库成功
     */
    public static synchronized boolean updateByArticleInfo(SQLiteDatabase db, ArticleInfo articleInfo) {
        // Writes the same columns as the insert except articleId, which only picks the row in the
        // where clause.
        ContentValues values = new ContentValues();
        values.put("loginflag", articleInfo.getLoginflag());
        values.put("commentflag", articleInfo.getCommentflag());
        values.put("collectflag", articleInfo.getCollectflag());
        values.put("title", articleInfo.getTitle());
        values.put("spacemenuid", articleInfo.getSpacemenuid());
        values.put("spacemenuname", articleInfo.getSpacemenuname());
        values.put("posttime", articleInfo.getPosttime());
        values.put("readCount", articleInfo.getReadCount());
        values.put("commentCount", articleInfo.getCommentCount());
        values.put("isvip", articleInfo.getIsvip());
        values.put("content", articleInfo.getContent());
        values.put("attCount", articleInfo.getAttCount());
        values.put("newUPTime", articleInfo.getNewUPTime());

        String[] whereArgs = {String.valueOf(articleInfo.getArticleId())};
        // Returns false when no row matched, and unlike addByArticleInfo this never inserts a row.
        return 0 < db.update("articleInfo", values, "articleId = ?", whereArgs);
    }
}
