/*
 * Shares one SQLite database handle across callers through a reference count. After getInstance,
 * initDB must run before any getSQLiteDBObject, since that method reads the helper initDB builds;
 * each getSQLiteDBObject should be matched by one closeSQLiteDBObject.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	private DBOpenHelper dbOpenHelper;
	private static DBManager dbManager = null;
	private boolean isInit = false;

	private DBManager() {

	}

	public void initDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		if (!isInit) {
			dbOpenHelper = new DBOpenHelper(context, name, factory, version);
			isInit = true;
		}
	}

	public static DBManager getInstance() {
		if (null == dbManager)
			dbManager = new DBManager();
		return dbManager;
	}

	public boolean isInit() {
		return isInit;
	}

	public SQLiteDatabase getSQLiteDBObject() {
		SQLiteDatabase xDB = null;
		synchronized (dbManager) {
			// Only the caller that raises the count from 0 to 1 opens the database; later callers
			// reuse the same mDatabase.
			if (mOpenCounter.incrementAndGet() == 1) {
				try {
					mDatabase = dbOpenHelper.getWritableDatabase();
				} catch (Exception ignore) {
					// If opening for writing throws, a read-only handle is tried instead.
					mDatabase = dbOpenHelper.getReadableDatabase();
				}
			}
			xDB = mDatabase;
		}
		return xDB;
	}

	public void closeSQLiteDBObject() {
		synchronized (dbManager) {
			// Closes only when the last holder releases, for example after two gets followed by
			// two closes.
			if (mOpenCounter.decrementAndGet() == 0) {
				if (mDatabase != null) {
					if (mDatabase.isOpen()) {
						mDatabase.close();
						mDatabase = null;
					}
				}
			}
		}
	}

	/**
	 * Clears isInit, so a later initDB call builds a new helper.
	 */
	public void closeDBHelper() {
		dbOpenHelper.close();
		dbOpenHelper = null;
		isInit = false;
	}

}
