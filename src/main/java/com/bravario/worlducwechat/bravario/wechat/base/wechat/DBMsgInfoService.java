/*
 * Persists chat messages as rows of one SQLite table named message and rebuilds typed message
 * objects from those rows. The insert methods flatten every message kind into the same column set,
 * writing empty strings into the columns a kind does not use. addByMsgInfo also stores the group
 * sender's jid in reserved1. Reads select rows by talker: the paged read walks back from the
 * newest row and returns the page oldest-first, and the notice read keeps only the first matching
 * row. The insert and delete methods are synchronized static, so they serialize on the class
 * object; the read methods are not synchronized.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.NoticeMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import java.util.ArrayList;
import java.util.List;

public class DBMsgInfoService {

	// ===================== 增 =====================

	public synchronized static long addByMsgInfo(SQLiteDatabase db,
			MsgInfo msgInfo) {
		// Columns are chosen by type code: 0 text, 1 voice record, 2 image, 10000 notice. The
		// object must be the matching subclass, or the cast throws ClassCastException. Any other
		// code writes only the shared columns and the reserved ones. The result is the row id from
		// SQLiteDatabase.insert, or -1 when the insert fails.
		ContentValues values = new ContentValues();
		values.put("type", msgInfo.getMsgType());
		values.put("isSend", msgInfo.getMsgShowType());
		values.put("createTime", msgInfo.getMsgTime());
		values.put("msgSvrId", msgInfo.getMsgSvrId());
		values.put("talker", msgInfo.getTalker());
		if (msgInfo.getMsgType() == 0) {
			TextMsgInfo tMsg = (TextMsgInfo) msgInfo;
			values.put("content", tMsg.getText());
			values.put("recordTime", "");
			values.put("recordPath", "");
			values.put("imgThumPath", "");
			values.put("imgCompPath", "");
			values.put("filePath", "");
		} else if (msgInfo.getMsgType() == 1) {
			RecordMsgInfo rMsg = (RecordMsgInfo) msgInfo;
			values.put("content", "");
			values.put("recordPath", rMsg.getRecordPath());
			values.put("recordTime", rMsg.getRecordTime());
			values.put("imgThumPath", "");
			values.put("imgCompPath", "");
			values.put("filePath", "");
		} else if (msgInfo.getMsgType() == 2) {
			ImageMsgInfo iMsg = (ImageMsgInfo) msgInfo;
			values.put("content", "");
			values.put("recordTime", "");
			values.put("recordPath", "");
			values.put("imgThumPath", iMsg.getImgThumPath());
			values.put("imgCompPath", iMsg.getImgCompPath());
			values.put("filePath", "");
		}else if (msgInfo.getMsgType() == 10000) {
			NoticeMsgInfo nMsg = (NoticeMsgInfo) msgInfo;
			values.put("content", nMsg.getNoticeDesc());
			values.put("recordTime", "");
			values.put("recordPath", "");
			values.put("imgThumPath", "");
			values.put("imgCompPath", "");
			values.put("filePath", "");
		}
		// A null group sender is stored as an empty string, so reserved1 is never null for rows
		// written here; the paged read maps it back into groupUserJid.
		values.put("reserved1", msgInfo.getGroupUserJid()==null?"":msgInfo.getGroupUserJid());
		values.put("reserved2", "");
		values.put("reserved3", "");
		long newid = db.insert("message", null, values);
		return newid;
	}

	/**
	 * Unlike addByMsgInfo, this writes an empty reserved1 whatever the group sender is, so rows
	 * inserted here read back with an empty groupUserJid. The type column takes the object's own
	 * code as given.
	 */
	public synchronized static long addByTextMsgInfo(SQLiteDatabase db,
			TextMsgInfo textMsgInfo) {
		ContentValues values = new ContentValues();
		values.put("type", textMsgInfo.getMsgType());
		values.put("isSend", textMsgInfo.getMsgShowType());
		values.put("createTime", textMsgInfo.getMsgTime());
		values.put("msgSvrId", textMsgInfo.getMsgSvrId());
		values.put("talker", textMsgInfo.getTalker());
		values.put("content", textMsgInfo.getText());
		values.put("recordTime", "");
		values.put("recordPath", "");
		values.put("imgThumPath", "");
		values.put("imgCompPath", "");
		values.put("filePath", "");
		values.put("reserved1", "");
		values.put("reserved2", "");
		values.put("reserved3", "");
		long newid = db.insert("message", null, values);
		return newid;
	}

	/**
	 * Only the path and length are stored; the paged read derives the record name from the path,
	 * so the name has no column of its own.
	 */
	public synchronized static long addByRecordMsgInfo(SQLiteDatabase db,
			RecordMsgInfo recordMsgInfo) {
		ContentValues values = new ContentValues();
		values.put("type", recordMsgInfo.getMsgType());
		values.put("isSend", recordMsgInfo.getMsgShowType());
		values.put("createTime", recordMsgInfo.getMsgTime());
		values.put("msgSvrId", recordMsgInfo.getMsgSvrId());
		values.put("talker", recordMsgInfo.getTalker());
		values.put("content", "");
		values.put("recordPath", recordMsgInfo.getRecordPath());
		values.put("recordTime", recordMsgInfo.getRecordTime());
		values.put("imgThumPath", "");
		values.put("imgCompPath", "");
		values.put("filePath", "");
		values.put("reserved1", "");
		values.put("reserved2", "");
		values.put("reserved3", "");
		long newid = db.insert("message", null, values);
		return newid;
	}

	/**
	 * Both image paths are stored; their file names are recomputed from the paths on read.
	 */
	public synchronized static long addByImageMsgInfo(SQLiteDatabase db,
			ImageMsgInfo imageMsgInfo) {
		ContentValues values = new ContentValues();
		values.put("type", imageMsgInfo.getMsgType());
		values.put("isSend", imageMsgInfo.getMsgShowType());
		values.put("createTime", imageMsgInfo.getMsgTime());
		values.put("msgSvrId", imageMsgInfo.getMsgSvrId());
		values.put("talker", imageMsgInfo.getTalker());
		values.put("content", "");
		values.put("recordPath", "");
		values.put("recordTime", "");
		values.put("imgThumPath", imageMsgInfo.getImgThumPath());
		values.put("imgCompPath", imageMsgInfo.getImgCompPath());
		values.put("filePath", "");
		values.put("reserved1", "");
		values.put("reserved2", "");
		values.put("reserved3", "");
		long newid = db.insert("message", null, values);
		return newid;
	}

	// ===================== 条件查询 ====================

	public static List<String> getChatFriendTalkerList(SQLiteDatabase db) {
		// One string per distinct talker. An empty table yields an empty list, and the order is
		// whatever SQLite returns, since the query has no ORDER BY.
		String sql = "select DISTINCT talker from message";
		Cursor cursor = db.rawQuery(sql, null);

		List<String> talkerList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			talkerList.add(cursor.getString(0));
		}
		cursor.close();

		return talkerList;
	}

	/**
	 * offset counts rows back from the newest, and maxSelect caps the page size. For example, with
	 * msgIds 1 to 50 for one talker, offset 0 and maxSelect 20 select 50 down to 31 in the inner
	 * query, and the outer query returns 31 up to 50; offset 20 would give 11 to 30. Rows whose
	 * type is not 0, 1 or 2, such as notices, are dropped, so the list can be shorter than
	 * maxSelect.
	 */
	public static ArrayList<MsgInfo> getLimitMsgInfosByJid(SQLiteDatabase db,
			String jid, int offset, int maxSelect) {
		String[] selectionArgs = { jid, String.valueOf(offset),
				String.valueOf(maxSelect) };
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM (SELECT * FROM message WHERE talker = ? ORDER BY msgId DESC LIMIT ?,?) ORDER BY msgid ASC",
						selectionArgs);
		ArrayList<MsgInfo> msgInfos = new ArrayList<MsgInfo>();

		while (cursor.moveToNext()) {
			// Column indexes are looked up by name per row and per field, so these names must
			// match the ones the insert methods write.
			int msgType = cursor.getInt(cursor.getColumnIndex("type"));
			if (msgType == 0) {
				TextMsgInfo tMsg = new TextMsgInfo();
				tMsg.setMsgType(msgType);
				tMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				tMsg.setMsgShowType(cursor.getInt(cursor
						.getColumnIndex("isSend")));
				tMsg.setMsgTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				tMsg.setMsgSvrId(cursor.getString(cursor
						.getColumnIndex("msgSvrId")));
				tMsg.setTalker(cursor.getString(cursor
						.getColumnIndex("talker")));
				tMsg.setGroupUserJid(cursor.getString(cursor
						.getColumnIndex("reserved1")));

				tMsg.setText(cursor.getString(cursor.getColumnIndex("content")));

				msgInfos.add(tMsg);
			} else if (msgType == 1) {
				RecordMsgInfo rMsg = new RecordMsgInfo();
				rMsg.setMsgType(msgType);
				rMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				rMsg.setMsgShowType(cursor.getInt(cursor
						.getColumnIndex("isSend")));
				rMsg.setMsgTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				rMsg.setMsgSvrId(cursor.getString(cursor
						.getColumnIndex("msgSvrId")));
				rMsg.setTalker(cursor.getString(cursor
						.getColumnIndex("talker")));
				rMsg.setGroupUserJid(cursor.getString(cursor
						.getColumnIndex("reserved1")));

				rMsg.setRecordPath(cursor.getString(cursor
						.getColumnIndex("recordPath")));
				// recordName is not a column; it is rebuilt from recordPath every time a row is
				// read.
				rMsg.setRecordName(StringUtil.getPathFileName(rMsg
						.getRecordPath()));
				rMsg.setRecordTime(cursor.getInt(cursor
						.getColumnIndex("recordTime")));

				msgInfos.add(rMsg);
			} else if (msgType == 2) {
				ImageMsgInfo iMsg = new ImageMsgInfo();
				iMsg.setMsgType(msgType);
				iMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				iMsg.setMsgShowType(cursor
						.getInt(cursor.getColumnIndex("isSend")));
				iMsg.setMsgTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				iMsg.setMsgSvrId(cursor.getString(cursor
						.getColumnIndex("msgSvrId")));
				iMsg.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
				iMsg.setGroupUserJid(cursor.getString(cursor
						.getColumnIndex("reserved1")));

				iMsg.setImgThumPath(cursor.getString(cursor
						.getColumnIndex("imgThumPath")));
				iMsg.setImgCompPath(cursor.getString(cursor
						.getColumnIndex("imgCompPath")));
				iMsg.setImgThumName(StringUtil.getPathFileName(iMsg
						.getImgThumPath()));
				iMsg.setImgCompName(StringUtil.getPathFileName(iMsg
						.getImgCompPath()));

				msgInfos.add(iMsg);
			}
		}
		cursor.close();
		return msgInfos;
	}
	
	/**
	 * Only the first row of the talker query is used, and the query has no ORDER BY; null is
	 * returned when the talker has no rows. The type column is copied as stored rather than
	 * checked against the notice code, and reserved1 is not read, so groupUserJid stays unset.
	 * updateNoticeMsgInfo leaves a single row for the talker when its insert succeeds, which makes
	 * the first row the current notice.
	 */
	public static NoticeMsgInfo getNoticeMsgInfoByJid(SQLiteDatabase db,
			String jid) {
		String[] selectionArgs = { jid };
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM message where talker = ?",
						selectionArgs);
		NoticeMsgInfo nMsg=null;
		if(cursor.moveToFirst()){
			nMsg = new NoticeMsgInfo();
			nMsg.setMsgType(cursor.getInt(cursor.getColumnIndex("type")));
			nMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
			nMsg.setMsgShowType(cursor.getInt(cursor
					.getColumnIndex("isSend")));
			nMsg.setMsgTime(cursor.getString(cursor
					.getColumnIndex("createTime")));
			nMsg.setMsgSvrId(cursor.getString(cursor
					.getColumnIndex("msgSvrId")));
			nMsg.setTalker(cursor
					.getString(cursor.getColumnIndex("talker")));

			nMsg.setNoticeDesc(cursor.getString(cursor.getColumnIndex("content")));
		}
		cursor.close();
		return nMsg;
	}
	
	/**
	 * The update deletes every message for the talker, then inserts the new one. The two steps are
	 * not in one transaction.
	 */
	public static long updateNoticeMsgInfo(SQLiteDatabase db,
			MsgInfo msg){
		// The delete has to come first: addByMsgInfo only inserts, so without it each update would
		// add another row, and the notice read could return an older one.
		deleteByJid(db, msg.getTalker());
		return addByMsgInfo(db, msg);
	}

	// ===================== 删 ===========================

	public synchronized static boolean deleteByJid(SQLiteDatabase db, String jid) {
		// Removes every row whose talker equals jid; returns true when at least one row was
		// deleted, and false when none matched.
		String[] whereClauseArgs = { jid };
		int result = db.delete("message", "talker = ?", whereClauseArgs);
		return result > 0;
	}
}
