/*
 * Creates and upgrades one SQLite schema made of three parts: a fixed list of CREATE TABLE IF NOT
 * EXISTS statements, a download-progress table defined by DBFileDownHelp, and an Area table seeded
 * from a text asset. onCreate and onUpgrade both call createTables, so a fresh install and an
 * upgrade end with the same tables. An upgrade also records the version pair in static fields and
 * rebuilds the download table, discarding its rows. Both callbacks run inside SQLiteOpenHelper's
 * transaction, so an exception during seeding rolls the whole step back.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 每个用户一个数据库文件（<username>.db）。onCreate 建立全部的表，并从 assets/area.txt 读入省份和城市。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /** onUpgrade 时记下升级前后的版本，StartActivity 据此更新数据 */
    public static int oldVersion;
    /**
     * Both values stay 0 in any process where onUpgrade did not run, such as after a fresh install
     * or when the version is unchanged.
     */
    public static int newVersion;

    /**
     * IF NOT EXISTS lets these statements run against an existing database. A column added here
     * later is not applied to a table that already exists.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS userInfo (username TEXT, nickname TEXT, jid TEXT, bravarioId INTEGER, type TEXT, "
                    + "quanPin TEXT, email TEXT, sex TEXT, province TEXT, city TEXT, isenterprise INTEGER, euserId TEXT, "
                    + "euserName TEXT, headImgNavPath TEXT, headImgNetPath TEXT, relation INTEGER)",
            "CREATE TABLE IF NOT EXISTS userResource (bravarioId INTEGER, blogNum INTEGER, videoNum INTEGER, "
                    + "vipVideoNum INTEGER, friendNum INTEGER, leavewordNum INTEGER, miniblogNum INTEGER, albumNum INTEGER, "
                    + "visit_todayNum INTEGER, visit_sumNum INTEGER)",
            "CREATE TABLE IF NOT EXISTS friendInfo (bravarioId INTEGER, isRecentChat INTEGER, groupName TEXT, "
                    + "remarkName TEXT, rNameQuanPin TEXT, rNamePYShort TEXT, unreadMsgCount INTEGER)",
            "CREATE TABLE IF NOT EXISTS message (msgId INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, isSend INTEGER, "
                    + "createTime TEXT, msgSvrId TEXT, talker TEXT, content TEXT, recordTime INTEGER, recordPath TEXT, "
                    + "imgThumPath TEXT, imgCompPath TEXT, filePath TEXT, reserved1 TEXT, reserved2 TEXT, reserved3 TEXT)",
            "CREATE TABLE IF NOT EXISTS roomInfo (roomId INTEGER, serviceId INTEGER, name TEXT, naturalName TEXT, "
                    + "description TEXT, creationDate TEXT, owner TEXT, jid TEXT, unReadMsgCount INTEGER, bravarioId INTEGER, "
                    + "type INTEGER, num INTEGER)",
            "CREATE TABLE IF NOT EXISTS noticeInfo (notiSvrId INTEGER, notiType INTEGER, notiTime INTEGER, senderId INTEGER, "
                    + "senderName TEXT, senderHeadNavPath TEXT, readFlag INTEGER, title TEXT, content TEXT, fileList TEXT, "
                    + "desciption TEXT, baseType INTEGER, bindId INTEGER)",
            "CREATE TABLE IF NOT EXISTS articleBriefInfo (articleId INTEGER, title TEXT, contentSub TEXT, posttime INTEGER, "
                    + "picsNavPath TEXT, commentCount INTEGER, readCount INTEGER)",
            "CREATE TABLE IF NOT EXISTS articleInfo (articleId INTEGER, loginflag INTEGER, commentflag INTEGER, "
                    + "collectflag INTEGER, title TEXT, spacemenuid INTEGER, spacemenuname TEXT, posttime INTEGER, "
                    + "readCount INTEGER, commentCount INTEGER, isvip INTEGER, content TEXT, attCount INTEGER, newUPTime INTEGER)",
            "CREATE TABLE IF NOT EXISTS articleCommentInfo (commentId INTEGER, userId INTEGER, bindId INTEGER, nickname TEXT, "
                    + "headpicNav TEXT, posttime INTEGER, content TEXT, childrenCount INTEGER, level INTEGER, parentId INTEGER)",
            "CREATE TABLE IF NOT EXISTS videoBriefInfo (videoId INTEGER, title TEXT, picNavPath TEXT, createDate INTEGER, "
                    + "commentCount INTEGER, playNum INTEGER, totalTime TEXT)",
            "CREATE TABLE IF NOT EXISTS videoInfo (videoId INTEGER, loginflag INTEGER, commentflag INTEGER, "
                    + "collectflag INTEGER, playid TEXT, videoUrl TEXT, title TEXT, picNavPath TEXT, createDate INTEGER, "
                    + "playNum INTEGER, commentCount INTEGER, description TEXT, totalTime TEXT, spacemenuid INTEGER, "
                    + "spacemenuname TEXT)",
            "CREATE TABLE IF NOT EXISTS videoCommentInfo (commentId INTEGER, userId INTEGER, bindId INTEGER, nickname TEXT, "
                    + "headpicNav TEXT, posttime INTEGER, content TEXT, childrenCount INTEGER, level INTEGER, parentId INTEGER)",
            "CREATE TABLE IF NOT EXISTS leaveWordInfo (leavewordId INTEGER, userId INTEGER, nickname TEXT, headpicNav TEXT, "
                    + "isenterprise INTEGER, posttime INTEGER, content TEXT, replyflag INTEGER, deleteflag INTEGER, "
                    + "childrenCount INTEGER, level INTEGER, parentId INTEGER)",
            "CREATE TABLE IF NOT EXISTS columnInfo (columnId INTEGER, columnClass INTEGER, type INTEGER, menuname TEXT, "
                    + "contentCount INTEGER, columnLevel INTEGER, childrenCount INTEGER, sort INTEGER, parentId INTEGER)",
            "CREATE TABLE IF NOT EXISTS Area (ID INTEGER PRIMARY KEY, ParentID INTEGER, Name TEXT)"
    };

    private final Context context;

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Keeps the application context when there is one, so a long-lived helper does not hold an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // createTables does not include the download table, so onCreate and onUpgrade each handle
        // it themselves.
        db.execSQL(DBFileDownHelp.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored before any statement runs, so the values are set even if a later statement
        // throws.
        DBOpenHelper.oldVersion = oldVersion;
        DBOpenHelper.newVersion = newVersion;
        // 补上旧版本没有的表；下载进度表重建
        createTables(db);
        // Dropping and then recreating empties the download table on every upgrade, whatever the
        // versions are.
        db.execSQL(DBFileDownHelp.DROP_SQL);
        db.execSQL(DBFileDownHelp.CREATE_SQL);
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
        // Seeding only when Area is empty stops an upgrade from inserting the IDs again; as the
        // primary key, duplicate IDs would fail.
        if (DatabaseUtils.queryNumEntries(db, "Area") == 0) {
            loadAreas(db);
        }
    }

    /** 读入 assets/area.txt：每行 "ID,ParentID,Name"，"#" 开头的是注释 */
    private void loadAreas(SQLiteDatabase db) {
        // One compiled statement is rebound for each row, so no SQL text is built per line.
        SQLiteStatement insert = db.compileStatement("INSERT INTO Area (ID, ParentID, Name) VALUES (?, ?, ?)");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first means blank lines that contain only spaces, and indented comment
                // lines, are skipped too.
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The limit of 3 keeps commas inside the name: "12,3,Foo, Bar" gives ID 12,
                // ParentID 3 and name "Foo, Bar".
                String[] fields = line.split(",", 3);
                // A line with fewer than two commas, or with a non-numeric ID or ParentID, throws
                // a runtime exception that stops loading and rolls back the open.
                insert.bindLong(1, Long.parseLong(fields[0].trim()));
                insert.bindLong(2, Long.parseLong(fields[1].trim()));
                insert.bindString(3, fields[2].trim());
                insert.executeInsert();
            }
        } catch (IOException e) {
            // A missing or unreadable asset aborts the database step instead of leaving Area
            // partly filled.
            throw new RuntimeException("读取 area.txt 失败", e);
        } finally {
            // The statement and the reader are closed whatever the outcome, and a failure while
            // closing the reader is ignored.
            insert.close();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
