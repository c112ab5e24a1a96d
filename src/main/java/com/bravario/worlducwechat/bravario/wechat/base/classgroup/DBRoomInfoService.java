/*
 * Stores room records in the SQLite table roomInfo through static helpers, each of which takes an
 * open database handle from the caller. addRoom works as an upsert: it checks existByRoomId, then
 * either updates the row by roomId or inserts a new one. getAllRoom reads every row back into a
 * map keyed by jid, and the delete helpers remove all rows or the rows matching one jid. The write
 * helpers are static synchronized, so they serialise on the class, while the reads are not
 * synchronized.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;

import java.util.HashMap;
import java.util.Map;

/***
 * 房间表DB帮助类
 */
public class DBRoomInfoService {

	// ===========================添加显示对象数据=====================//
	/***
	 * 添加房间信息
	 * 
	 * @param mDb
	 *            数据库
	 * @param gInfo
	 *            房间信息
	 * @return 长整型
	 */
	public synchronized static long addRoom(SQLiteDatabase mDb, RoomInfo gInfo) {
		// On update the returned value is the room id itself, while on insert it is the row id
		// from insert, or -1 if the insert fails, so the meaning of the result depends on the
		// branch taken.
		long ret = -1;
		// The lookup and the write both run under the class lock, so two concurrent addRoom calls
		// for one roomId cannot both take the insert branch.
		if (existByRoomId(mDb, gInfo.getRoomId())) {
			updateByInfo(mDb, gInfo);
			ret = gInfo.getRoomId();
		} else {
			ContentValues addValue = new ContentValues();
			addValue.put("roomId", gInfo.getRoomId());
			addValue.put("serviceId", gInfo.getServiceId());
			addValue.put("name", gInfo.getName());
			addValue.put("naturalName", gInfo.getNaturalName());
			addValue.put("description", gInfo.getDescription());
			addValue.put("creationDate", gInfo.getCreationDate());
			addValue.put("owner", gInfo.getOwner());
			addValue.put("jid", gInfo.getJid());
			addValue.put("unReadMsgCount", gInfo.getUnReadMsgCount());
			addValue.put("bravarioId", gInfo.getBravarioId());
			addValue.put("type", gInfo.getType());
			addValue.put("num", gInfo.getNum());
			ret = mDb.insert("roomInfo", null, addValue);
		}
		return ret;
	}

	public static boolean existByRoomId(SQLiteDatabase mDb, int roomId) {
		Cursor c = mDb.query("roomInfo", null, "roomId = ?",
				new String[] { String.valueOf(roomId) }, null, null, null);
		// moveToFirst is true only when at least one row matches; the cursor is closed before the
		// result is returned.
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	/***
	 * 修改房间信息
	 * 
	 * @param mDb
	 *            数据库
	 * @param gInfo
	 *            房间信息
	 * @return 是否修改成功
	 */
	public synchronized static boolean updateByInfo(SQLiteDatabase mDb,
			RoomInfo gInfo) {
		boolean ret = false;
		ContentValues cv = new ContentValues();
		cv.put("serviceId", gInfo.getServiceId());
		cv.put("name", gInfo.getName());
		cv.put("naturalName", gInfo.getNaturalName());
		cv.put("description", gInfo.getDescription());
		cv.put("creationDate", gInfo.getCreationDate());
		cv.put("owner", gInfo.getOwner());
		cv.put("jid", gInfo.getJid());
		cv.put("unReadMsgCount", gInfo.getUnReadMsgCount());
		cv.put("bravarioId", gInfo.getBravarioId());
		cv.put("type", gInfo.getType());
		cv.put("num", gInfo.getNum());
		// roomId serves only as the match key and is not written, so a row's roomId never changes
		// here; the result is false when no row has that id.
		int result = mDb.update("roomInfo", cv, "roomId = ?",
				new String[] { String.valueOf(gInfo.getRoomId()) });
		ret = result > 0;
		return ret;
	}

	// ===========================获取所有房间信息=====================//
	/***
	 * 获取所有房间信息
	 * 
	 * @param mDb
	 *            数据库
	 * @return Map集合
	 */
	public static Map<String, RoomInfo> getAllRoom(SQLiteDatabase mDb) {
		Cursor c = mDb.rawQuery("select * from roomInfo", null);
		Map<String, RoomInfo> allInfos = new HashMap<String, RoomInfo>();
		while (c.moveToNext()) {
			RoomInfo gInfo = new RoomInfo();
			// Columns are located by name with getColumnIndex, so the column order of the table
			// does not matter.
			gInfo.setRoomId(c.getInt(c.getColumnIndex("roomId")));
			gInfo.setServiceId(c.getInt(c.getColumnIndex("serviceId")));
			gInfo.setName(c.getString(c.getColumnIndex("name")));
			gInfo.setNaturalName(c.getString(c.getColumnIndex("naturalName")));
			gInfo.setDescription(c.getString(c.getColumnIndex("description")));
			gInfo.setCreationDate(c.getString(c.getColumnIndex("creationDate")));
			gInfo.setOwner(c.getString(c.getColumnIndex("owner")));
			gInfo.setJid(c.getString(c.getColumnIndex("jid")));
			gInfo.setUnReadMsgCount(c.getInt(c.getColumnIndex("unReadMsgCount")));
			gInfo.setBravarioId(c.getInt(c.getColumnIndex("bravarioId")));
			gInfo.setType(c.getInt(c.getColumnIndex("type")));
			gInfo.setNum(c.getInt(c.getColumnIndex("num")));
			// The map is keyed by jid, so when two rows share a jid only the last one read is
			// kept, and a null jid becomes a valid HashMap key.
			allInfos.put(gInfo.getJid(), gInfo);
		}
		c.close();
		return allInfos;
	}

	/***
	 * 删除所有房间信息
	 * 
	 * @param mDb
	 *            数据库
	 * @return 是否删除成功
	 */
	public synchronized static boolean deleteAllRoom(SQLiteDatabase mDb) {
		boolean ret = false;
		int result = mDb.delete("roomInfo", null, null);
		// An empty table also returns false, even though nothing failed.
		ret = result > 0;
		return ret;
	}

	/***
	 * 根据房间JID删除房间信息
	 * 
	 * @param mDb
	 *            数据库
	 * @param roomJid
	 *            房间JID
	 * @return 是否删除成功
	 */
	public synchronized static boolean deleteByRoomJid(SQLiteDatabase mDb,
			String roomJid) {
		boolean ret = false;
		// Rows are matched by jid here, not by roomId as in the update path.
		int result = mDb.delete("roomInfo", "jid = ?",
				new String[] { String.valueOf(roomJid) });
		ret = result > 0;
		return ret;
	}
}
