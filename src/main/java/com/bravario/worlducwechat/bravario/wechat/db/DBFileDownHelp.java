/*
 * SQL text and column names for a table of download records, plus a singleton that runs deletes on
 * it. Each delete opens the database through DBManager, runs one statement and releases the
 * database. The methods are synchronized on the instance, so deletes run one at a time.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.database.sqlite.SQLiteDatabase;

public class DBFileDownHelp {

    public static final String TABLE_NAME = "wroduc_download";
    /**
     * _id autoincrements. The range and progress columns are INTEGER; url, filePath and saveName
     * are varchar(200).
     */
    public static final String CREATE_SQL = "create table "
            + TABLE_NAME
            + " (_id integer primary key autoincrement,url varchar(200),filePath varchar(200),start INTEGER,end INTEGER,total INTEGER,progress_position INTEGER,saveName varchar(200))";
    /**
     * "if exists" makes this a no-op when the table is not there.
     */
    public static final String DROP_SQL = "drop table if exists " + TABLE_NAME;

    /**
     * Removes every row with that filePath, however many there are.
     */
    public static final String DELETE_SQL = "delete from wroduc_download where filePath=?";
    public static final String DELETE_ALL_SQL = "delete from wroduc_download";
    /**
     * The five values are bound in this order: url, filePath, start, end, progress_position.
     */
    public static final String INSERT_SQL = "insert into wroduc_download (url,filePath,start,end,progress_position) values (?,?,?,?,?)";
    /**
     * Bind the new progress first and the row's _id second.
     */
    public static final String UPDATE_SQL = "update " + TABLE_NAME
            + " set progress_position=?  where _id=?";
    public static final String QUERY_URL_SQL = "select * from " + TABLE_NAME + " where url=?";
    /**
     * Matches on url and start together, where QUERY_URL_SQL matches on url alone.
     */
    public static final String QUERY_URL_SQL_ID = "select * from " + TABLE_NAME
            + " where url=? and start=?";

    public static final class Columns {
        public static final String ID = "_id";// 主键
        public static final String URL = "url";// 下载连接
        public static final String FILEPATH = "filePath";// 下载至的本地路径
        public static final String SAVENAME = "saveName";// 保存的文件名
        public static final String START = "start";// 已经下载开始的位置
        public static final String END = "end"; // 已经下载结束的位置
        public static final String TOTAL = "total";// 总大小
        public static final String PROGRESS_POSITION = "progress_position";// 当前下载的位置
        public static final String LASTMODIFY = "lastModify";// 时间戳
    }

    private volatile static DBFileDownHelp mDBFileDownHelp = null;

    /**
     * Builds the instance on the first call and returns it on every later call.
     */
    public static DBFileDownHelp getInstance() {
        if (mDBFileDownHelp == null) {
            synchronized (DBFileDownHelp.class) {
                mDBFileDownHelp = new DBFileDownHelp();
            }
        }
        return mDBFileDownHelp;
    }

    /**
     * The path is bound as a parameter, not spliced into the SQL.
     */
    public synchronized void delete(String filepath) {
        SQLiteDatabase sqlite = DBManager.getInstance().getSQLiteDBObject();
        sqlite.execSQL(DELETE_SQL, new String[]{filepath});
        DBManager.getInstance().closeSQLiteDBObject();
    }

    public synchronized void deleteAll() {
        String sql = DELETE_ALL_SQL;
        SQLiteDatabase sqlite = DBManager.getInstance().getSQLiteDBObject();
        sqlite.execSQL(sql);
        // Releases the database through closeSQLiteDBObject, as delete does.
        DBManager.getInstance().closeSQLiteDBObject();
    }

    public synchronized void deleteAllByUrl(final String url) {

    }
}
