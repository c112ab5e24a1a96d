/*
 * Caches article summaries in the SQLite table articleBriefInfo, keyed by articleId. Writes go
 * through addByArticleBriefInfo, which checks for an existing row and then updates it or inserts a
 * new one, and the list save repeats that for each item. The picture-path array is flattened into
 * one semicolon-terminated string when written and split back when read. Reads page through rows
 * in descending ID order. The write methods are static synchronized, so they share the class lock
 * and do not run at the same time as each other.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;

import java.util.ArrayList;
import java.util.List;

public class DBArticleBriefInfoService {
    /**
     * 保存文章简略信息，如果该文章在数据库中已经存在，则更新
     *
     * @return 已存在时返回文章ID，否则返回插入的行ID
     */
    public static synchronized long addByArticleBriefInfo(SQLiteDatabase db, ArticleBriefInfo articleBriefInfo){
        // The existence check and the update or insert that follows both run under the class lock,
        // so two calls to this method cannot interleave between the check and the write.
        if(existByArticleId(db, articleBriefInfo.getArticleId())){
            updateByArticleBriefInfo(db, articleBriefInfo);
            // The update path returns the article ID. The insert path returns the new row ID,
            // which is -1 if the insert fails.
            return articleBriefInfo.getArticleId();
        }else{
            ContentValues values = new ContentValues();
            values.put("articleId", articleBriefInfo.getArticleId());
            values.put("title", articleBriefInfo.getTitle());
            values.put("contentSub", articleBriefInfo.getContentSub());
            values.put("posttime", articleBriefInfo.getPosttime());
            // Each path is followed by ";", so ["a.jpg","b.jpg"] is stored as "a.jpg;b.jpg;", and
            // a null or empty array is stored as "".
            StringBuilder dbPicsNavPaths = new StringBuilder();
            if (articleBriefInfo.getPicsNavPath() != null){
                for (String pnp : articleBriefInfo.getPicsNavPath()){

                    dbPicsNavPaths.append(pnp);
                    dbPicsNavPaths.append(";");
                }
            }
            values.put("picsNavPath", dbPicsNavPaths.toString());
            values.put("commentCount", articleBriefInfo.getCommentCount());
            values.put("readCount", articleBriefInfo.getReadCount());

            return db.insert("articleBriefInfo", null, values);
        }
    }

    /**
     * 保存文章简略信息列表
     */
    public static synchronized void addListByArtBrInfos(SQLiteDatabase db, List<ArticleBriefInfo> artBrInfos){
        // Each item goes through the single-item upsert. There is no enclosing transaction, so an
        // exception partway through leaves the earlier items already written.
        for(ArticleBriefInfo articleBriefInfo : artBrInfos){
            addByArticleBriefInfo(db, articleBriefInfo);
        }
    }

    /**
     * 通过文章ID判断文章简略信息是否存在
     */
    public static boolean existByArticleId(SQLiteDatabase db, int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        Cursor cursor = db.query("articleBriefInfo", null, "articleId = ?", whereArgs, null, null, null);
        // moveToFirst returns true only when at least one row matches.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 按文章ID倒序分页获取文章简略信息列表
     *
     * @return 文章简略信息列表
     */
    public static List<ArticleBriefInfo> getAllArticleBriefInfo(SQLiteDatabase db, int limitLower, int numbers){
        String[] limits = {String.valueOf(limitLower), String.valueOf(numbers)};
        // LIMIT takes offset then count, so limitLower=20 and numbers=10 skips the 20 highest IDs
        // and returns the next 10.
        Cursor cursor = db.rawQuery("select * from articleBriefInfo ORDER BY articleId DESC LIMIT ?,?", limits);
        List<ArticleBriefInfo> abInfos = new ArrayList<ArticleBriefInfo>();

        while(cursor.moveToNext()) {
            ArticleBriefInfo articleBriefInfo = new ArticleBriefInfo();
            articleBriefInfo.setArticleId(cursor.getInt(cursor.getColumnIndex("articleId")));
            articleBriefInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            articleBriefInfo.setContentSub(cursor.getString(cursor.getColumnIndex("contentSub")));
            articleBriefInfo.setPosttime(cursor.getLong(cursor.getColumnIndex("posttime")));
            String pnps = cursor.getString(cursor.getColumnIndex("picsNavPath"));
            // An empty stored string leaves picsNavPath unset. Otherwise split drops the trailing
            // empty piece, so "a.jpg;b.jpg;" comes back as two entries.
            if (!pnps.equals("")){
                articleBriefInfo.setPicsNavPath(pnps.split(";"));
            }
            articleBriefInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            articleBriefInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));

            abInfos.add(articleBriefInfo);
        }

        cursor.close();
        return abInfos;
    }

    /**
     * 通过文章ID获得文章
     *
     * @return 文章简要信息
     */
    public static ArticleBriefInfo getByArticleId(SQLiteDatabase db, int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        Cursor cursor = db.query("articleBriefInfo", null, "articleId = ?", whereArgs, null, null, null);
        ArticleBriefInfo articleBriefInfo = null;
        // Returns null when no row matches, and if several rows match, only the first is read.
        if(cursor.moveToFirst()){
            articleBriefInfo = new ArticleBriefInfo();
            articleBriefInfo.setArticleId(cursor.getInt(cursor.getColumnIndex("articleId")));
            articleBriefInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            articleBriefInfo.setContentSub(cursor.getString(cursor.getColumnIndex("contentSub")));
            articleBriefInfo.setPosttime(cursor.getLong(cursor.getColumnIndex("posttime")));
            String pnps = cursor.getString(cursor.getColumnIndex("picsNavPath"));
            if (!pnps.equals("")){
                articleBriefInfo.setPicsNavPath(pnps.split(";"));
            }
            articleBriefInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            articleBriefInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
        }
        cursor.close();
        return articleBriefInfo;
    }

    /**
     * 通过articleId删除文章
     *
     * @return 是否成功
     */
    public static synchronized boolean deleteByArticleId(SQLiteDatabase db,int articleId){
        String[] whereArgs = {String.valueOf(articleId)};
        // Returns false when no row had that ID.
        return db.delete("articleBriefInfo", "articleId = ?", whereArgs) > 0;
    }

    /**
     * 删除所有文章
     *
     * @return 是否成功
     */
    public static synchronized boolean deleteAll(SQLiteDatabase db){
        // Also returns false when the table was already empty, so false does not by itself mean an
        // error.
        return db.delete("articleBriefInfo", null, null) > 0;
    }

    /**
     * 通过articleBriefInfo更新article中的数据库
     *
     * @param articleBriefInfo 文章简要信息
     * @return 是否更新数据库成功
     */
    public static synchronized boolean updateByArticleBriefInfo(SQLiteDatabase db,ArticleBriefInfo articleBriefInfo) {
        // articleId is left out of the values and is used only to select the row in the where
        // clause.
        ContentValues values = new ContentValues();

        values.put("title", articleBriefInfo.getTitle());
        values.put("contentSub", articleBriefInfo.getContentSub());
        values.put("posttime", articleBriefInfo.getPosttime());
        StringBuilder dbPicsNavPaths = new StringBuilder();
        if (articleBriefInfo.getPicsNavPath() != null){
            for (String pnp : articleBriefInfo.getPicsNavPath()){

                dbPicsNavPaths.append(pnp);
                dbPicsNavPaths.append(";");
            }
        }
        values.put("picsNavPath", dbPicsNavPaths.toString());
        values.put("commentCount", articleBriefInfo.getCommentCount());
        values.put("readCount", articleBriefInfo.getReadCount());

        String[] whereArgs = {String.valueOf(articleBriefInfo.getArticleId())};
        // Returns true when at least one row matched. If no row has the ID, nothing is written,
        // because this method never inserts.
        return 0 < db.update("articleBriefInfo", values, "articleId = ?", whereArgs);
    }
}
