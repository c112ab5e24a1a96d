/*
 * Stores notices in and reads them from a SQLite database that each method receives from its
 * caller, alongside a paged reader for chat messages. addByMsgInfo flattens a NoticeInfo into one
 * noticeInfo row, picking the extra columns by notiType and casting the notice to the matching
 * subclass. The readers walk a cursor into lists, and deleteBySenderId removes a sender's notices.
 * The two writers are static synchronized, so they serialize on the class lock with each other but
 * not with the readers.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类中操作都没有用try和catch，而是用外层catch
 * 
 */
public class DBNoticeInfoService {
	/**
	 * 按通知类型保存通知
	 * 
	 * @param db
	 * @param noInfo
	 * @return
	 */
	public synchronized static long addByMsgInfo(SQLiteDatabase db, NoticeInfo noInfo) {
		ContentValues values = new ContentValues();
		values.put("notiSvrId", noInfo.getNotiSvrId());
		values.put("notiType", noInfo.getNotiType());
		values.put("notiTime", noInfo.getNotiTime());
		values.put("senderId", noInfo.getSenderId());
		values.put("senderName", noInfo.getSenderName());
		values.put("senderHeadNavPath", noInfo.getSenderHeadNavPath());
		// Every new row is stored as unread; no read state is taken from the passed notice.
		values.put("readFlag", 0);
		// notiType picks the subclass cast below, so the object's runtime class must match its
		// type code or the cast throws; type 0 and codes outside 1 to 5 store only the shared
		// columns.
		if (noInfo.getNotiType() != 0) {
			if (noInfo.getNotiType() == 1) {
				LetterNoticeInfo letterNoti = (LetterNoticeInfo) noInfo;
				values.put("title", letterNoti.getTitle());
				values.put("content", letterNoti.getContent());
				String temp = "";
				// Letter notices get an empty fileList column; nothing from the notice itself
				// feeds it.
				values.put("fileList", temp);
			} else if (noInfo.getNotiType() == 2) {
				FriendRequestNoticeInfo addNoti = (FriendRequestNoticeInfo) noInfo;
				// Friend requests and type 3 notices both fill the desciption column.
				values.put("desciption", addNoti.getAddDescripting());
			} else if (noInfo.getNotiType() == 3) {
				BaseNoticeInfo baseNoti = (BaseNoticeInfo) noInfo;
				values.put("baseType", baseNoti.getBaseType());
				values.put("desciption", baseNoti.getBindDesciption());
				values.put("bindId", baseNoti.getBindId());
			} else if (noInfo.getNotiType() == 4) {
				BbsNoticeInfo bbsNoti = (BbsNoticeInfo) noInfo;
				values.put("title", bbsNoti.getTitle());
				values.put("content", bbsNoti.getContent());
			} else if (noInfo.getNotiType() == 5) {
				EnterpriseNoticeInfo entNoti = (EnterpriseNoticeInfo) noInfo;
				values.put("title", entNoti.getTitle());
				values.put("content", entNoti.getContent());
			}
		}
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed straight back.
		long newid = db.insert("noticeInfo", null, values);
		return newid;
	}

	/**
	 * 获取所有发送者id
	 * 
	 * @param db
	 * @return
	 */
	public static List<String> getChatFriendBravarioIds(SQLiteDatabase db) {
		// Senders come from the noticeInfo table; DISTINCT drops repeats, so each id appears once.
		Cursor cursor = db.rawQuery("select DISTINCT senderId from noticeInfo", null);
		List<String> talker = new ArrayList<String>();
		while (cursor.moveToNext()) {
			talker.add(cursor.getString(0));
		}
		cursor.close();
		return talker;
	}

	/**
	 * 获取聊天消息：先按msgId倒序分页，再将结果按msgId正序排列
	 * 
	 * @param db
	 * @param jid
	 * @param offset
	 * @param maxSelect
	 * @return
	 */
	public static ArrayList<MsgInfo> getLimitMsgInfosByJid(SQLiteDatabase db, String jid, int offset, int maxSelect) {
		// LIMIT takes offset then count. With msgIds 1 to 50, offset 20 and maxSelect 10, the
		// inner query yields 30 down to 21 and the outer one returns 21 up to 30, so each page
		// reads oldest first.
		String[] args = { jid, String.valueOf(offset), String.valueOf(maxSelect) };
		Cursor cursor = db.rawQuery(
				"SELECT * FROM (SELECT * FROM message WHERE talker = ? ORDER BY msgId DESC LIMIT ?,?) ORDER BY msgid ASC",
				args);
		ArrayList<MsgInfo> msgInfos = new ArrayList<MsgInfo>();
		while (cursor.moveToNext()) {
			// The type column picks the model class; rows whose type is not 0, 1 or 2 are skipped,
			// so the list can be shorter than maxSelect.
			int msgType = cursor.getInt(cursor.getColumnIndex("type"));
			if (msgType == 0) {
				// 文字消息
				TextMsgInfo tMsg = new TextMsgInfo();
				tMsg.setMsgType(msgType);
				tMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				// The isSend column is what fills msgShowType.
				tMsg.setMsgShowType(cursor.getInt(cursor.getColumnIndex("isSend")));
				tMsg.setMsgTime(cursor.getString(cursor.getColumnIndex("createTime")));
				tMsg.setMsgSvrId(cursor.getString(cursor.getColumnIndex("msgSvrId")));
				tMsg.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
				tMsg.setText(cursor.getString(cursor.getColumnIndex("content")));
				msgInfos.add(tMsg);
			} else if (msgType == 1) {
				// 语音消息
				RecordMsgInfo rMsg = new RecordMsgInfo();
				rMsg.setMsgType(msgType);
				rMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				rMsg.setMsgShowType(cursor.getInt(cursor.getColumnIndex("isSend")));
				rMsg.setMsgTime(cursor.getString(cursor.getColumnIndex("createTime")));
				rMsg.setMsgSvrId(cursor.getString(cursor.getColumnIndex("msgSvrId")));
				rMsg.setTalker(cursor.getString(cursor.getColumnIndex("talker")));

				rMsg.setRecordPath(cursor.getString(cursor.getColumnIndex("recordPath")));
				// 解析recordname
				rMsg.setRecordName(StringUtil.getPathFileName(rMsg.getRecordPath()));
				rMsg.setRecordTime(cursor.getInt(cursor.getColumnIndex("recordTime")));
				msgInfos.add(rMsg);
			} else if (msgType == 2) {
				// 图片消息
				ImageMsgInfo iMsg = new ImageMsgInfo();
				iMsg.setMsgType(msgType);
				iMsg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				iMsg.setMsgShowType(cursor.getInt(cursor.getColumnIndex("isSend")));
				iMsg.setMsgTime(cursor.getString(cursor.getColumnIndex("createTime")));
				iMsg.setMsgSvrId(cursor.getString(cursor.getColumnIndex("msgSvrId")));
				iMsg.setTalker(cursor.getString(cursor.getColumnIndex("talker")));

				iMsg.setImgThumPath(cursor.getString(cursor.getColumnIndex("imgThumPath")));
				iMsg.setImgCompPath(cursor.getString(cursor.getColumnIndex("imgCompPath")));
				// Both names come from the paths set on the two lines above, not from separate
				// columns.
				iMsg.setImgThumName(StringUtil.getPathFileName(iMsg.getImgThumPath()));
				iMsg.setImgCompName(StringUtil.getPathFileName(iMsg.getImgCompPath()));
				msgInfos.add(iMsg);
			}
		}
		cursor.close();
		return msgInfos;
	}

	/**
	 * 删除发送者的所有消息
	 * 
	 * @param db
	 * @param senderId
	 * @return
	 */
	public synchronized static boolean deleteBySenderId(SQLiteDatabase db, int senderId) {
		String[] args = { String.valueOf(senderId) };
		// delete returns the number of removed rows, so a sender with no rows gives false.
		int result = db.delete("noticeInfo", "senderId = ?", args);
		return result > 0;
	}
}
