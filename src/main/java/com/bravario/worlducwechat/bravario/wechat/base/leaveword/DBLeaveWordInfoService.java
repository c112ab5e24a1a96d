/*
 * Mirrors leave words and their replies into the local SQLite table leaveWordInfo. Rows with level
 * 0 are top-level leave words, and rows with level 1 are replies linked to a parent through
 * parentId. The writers are synchronized static methods, so writes made through them hold the
 * class lock one at a time, and the caller owns opening and closing the database passed in.
 * addByLeaveWordInfo acts as an upsert keyed on leavewordId, falling back to
 * updateByLeaveWordInfo, and getList reads a page of top-level rows and attaches each one's
 * replies with a second query.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;

import java.util.ArrayList;
import java.util.List;

public class DBLeaveWordInfoService {
	/**
	 * 增加
	 */
	public synchronized static long addByLeaveWordInfo(SQLiteDatabase db, LeaveWordInfo leaveWord) {
		// Upsert keyed on leavewordId: when a row with that id exists it is overwritten and the id
		// itself is returned, so a stored leave word 42 gives 42; otherwise the result is the row
		// ID from insert, which SQLiteDatabase reports as -1 on failure.
		long newid = -1;
		// 如果存在先修改，不存在直接新增
		if (existByLeavewordId(db, leaveWord.getLeavewordId())) {
			updateByLeaveWordInfo(db, leaveWord);
			newid = leaveWord.getLeavewordId();
		} else {
			final ContentValues values = new ContentValues();
			values.put("leavewordId", leaveWord.getLeavewordId());
			values.put("userId", leaveWord.getUserId());
			values.put("nickname", leaveWord.getNickname());
			values.put("headpicNav", leaveWord.getHeadpicNav());

			values.put("isenterprise", leaveWord.isIsenterprise());
			values.put("posttime", leaveWord.getPosttime());
			values.put("content", leaveWord.getContent());
			values.put("replyflag", leaveWord.getReplyflag());

			values.put("deleteflag", leaveWord.getDeleteflag());
			values.put("childrenCount", leaveWord.getChildrenCount());
			values.put("level", leaveWord.getLevel());
			values.put("parentId", leaveWord.getParentId());

			newid = db.insert("leaveWordInfo", null, values);
		}
		return newid;
	}
	
	/**
	 * 提交二级评论同步修改一级留言
	 */
	public synchronized static long addTwoLevelByCommentInfo(SQLiteDatabase db,
			LeaveWordInfo oneLWord, LeaveWordInfo twoLWord) {
		// Raises the parent's childrenCount in memory before writing it back, so both the caller's
		// object and the stored parent row gain one reply; the reply is then inserted with no
		// existence check, unlike addByLeaveWordInfo.
		long newid = -1;
		oneLWord.setChildrenCount(oneLWord.getChildrenCount() + 1);
		updateByLeaveWordInfo(db, oneLWord);
		final ContentValues values = new ContentValues();
		values.put("leavewordId", twoLWord.getLeavewordId());
		values.put("userId", twoLWord.getUserId());
		values.put("nickname", twoLWord.getNickname());
		values.put("headpicNav", twoLWord.getHeadpicNav());

		values.put("isenterprise", twoLWord.isIsenterprise());
		values.put("posttime", twoLWord.getPosttime());
		values.put("content", twoLWord.getContent());
		values.put("replyflag", twoLWord.getReplyflag());

		values.put("deleteflag", twoLWord.getDeleteflag());
		values.put("childrenCount", twoLWord.getChildrenCount());
		values.put("level", twoLWord.getLevel());
		values.put("parentId", twoLWord.getParentId());

		newid = db.insert("leaveWordInfo", null, values);
		return newid;
	}

	/**
	 * Stores each top-level leave word first and then its replies, each through the upsert;
	 * replies are visited only when childrenCount is above zero, so the child list of an entry
	 * whose count is 0 is never read.
	 */
	public synchronized static void addList(SQLiteDatabase db, List<LeaveWordInfo> lwInfos) {
		for (LeaveWordInfo leaveWordInfo : lwInfos) {
			addByLeaveWordInfo(db, leaveWordInfo);
			if (leaveWordInfo.getChildrenCount() > 0) {
				for (LeaveWordInfo childLW : leaveWordInfo.getChildList()) {
					addByLeaveWordInfo(db, childLW);
				}
			}
		}
	}

	// 查询留言ID是否存在
	public static boolean existByLeavewordId(SQLiteDatabase db, int leavewordId) {
		// Only whether the cursor has a first row matters; the column set is not read, and the
		// cursor is closed before returning.
		final String[] selArgs = { String.valueOf(leavewordId) };
		final Cursor cursor = db.query("leaveWordInfo", null, "leavewordId = ?",
				selArgs, null, null, null);
		final boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * 获取暂存列表
	 * 
	 * @param db
	 * @param offset
	 *            从第几个记录之后开始
	 * @param maxSelect
	 *            最大记录数
	 */
	public static List<LeaveWordInfo> getList(SQLiteDatabase db, int offset,
			int maxSelect) {
		// LIMIT ?,? takes the skip count first and the row count second, so offset 20 with
		// maxSelect 10 returns the 21st to 30th top-level rows in descending leavewordId order.
		final String[] selArgs = { String.valueOf(offset),
				String.valueOf(maxSelect) };
		final Cursor cursor = db.rawQuery(
				"select * from leaveWordInfo WHERE level = 0 ORDER BY leavewordId DESC LIMIT ?,?",
				selArgs);
		final List<LeaveWordInfo> olInfos = new ArrayList<LeaveWordInfo>();
		while (cursor.moveToNext()) {
			final LeaveWordInfo lwInfo = new LeaveWordInfo();
			lwInfo.setLeavewordId(cursor.getInt(cursor
					.getColumnIndex("leavewordId")));
			lwInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			lwInfo.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			lwInfo.setHeadpicNav(cursor.getString(cursor
					.getColumnIndex("headpicNav")));
			lwInfo.setIsenterprise(cursor.getInt(cursor
					.getColumnIndex("isenterprise")));
			lwInfo.setPosttime(cursor.getLong(cursor.getColumnIndex("posttime")));
			lwInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			lwInfo.setReplyflag(cursor.getInt(cursor
					.getColumnIndex("replyflag")));
			lwInfo.setDeleteflag(cursor.getInt(cursor
					.getColumnIndex("deleteflag")));
			lwInfo.setChildrenCount(cursor.getInt(cursor
					.getColumnIndex("childrenCount")));
			lwInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			lwInfo.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			olInfos.add(lwInfo);
			// 二级评论（查询下级）
			if (lwInfo.getChildrenCount() > 0) {
				final String[] selArgs2 = { String.valueOf(lwInfo
						.getLeavewordId()) };
				final Cursor cursor2 = db.query("leaveWordInfo", null,
						"parentId = ? and level = 1", selArgs2, null, null,
						null);
				final List<LeaveWordInfo> tlLists = new ArrayList<LeaveWordInfo>();
				while (cursor2.moveToNext()) {
					final LeaveWordInfo lwInfo2 = new LeaveWordInfo();
					lwInfo2.setLeavewordId(cursor2.getInt(cursor2
							.getColumnIndex("leavewordId")));
					lwInfo2.setUserId(cursor2.getInt(cursor2
							.getColumnIndex("userId")));
					lwInfo2.setNickname(cursor2.getString(cursor2
							.getColumnIndex("nickname")));
					lwInfo2.setHeadpicNav(cursor2.getString(cursor2
							.getColumnIndex("headpicNav")));
					lwInfo2.setIsenterprise(cursor2.getInt(cursor2
							.getColumnIndex("isenterprise")));
					lwInfo2.setPosttime(cursor2.getLong(cursor2
							.getColumnIndex("posttime")));
					lwInfo2.setContent(cursor2.getString(cursor2
							.getColumnIndex("content")));
					lwInfo2.setReplyflag(cursor2.getInt(cursor2
							.getColumnIndex("replyflag")));
					lwInfo2.setDeleteflag(cursor2.getInt(cursor2
							.getColumnIndex("deleteflag")));
					lwInfo2.setChildrenCount(cursor2.getInt(cursor2
							.getColumnIndex("childrenCount")));
					lwInfo2.setLevel(cursor2.getInt(cursor2
							.getColumnIndex("level")));
					lwInfo2.setParentId(cursor2.getInt(cursor2
							.getColumnIndex("parentId")));

					tlLists.add(lwInfo2);
				}
				// Each reply cursor is closed before the outer cursor moves on, so at most two
				// cursors are open at once.
				cursor2.close();
				lwInfo.setChildList(tlLists);
			}
		}
		cursor.close();
		return olInfos;
	}

	public static long getAllCount(SQLiteDatabase db) {
		// count(*) yields a single row, so -1 remains only when the cursor has no first row.
		long count = -1;
		final String sql = "select count(*) from leaveWordInfo";
		final Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			count = cursor.getLong(0);
		}
		cursor.close();
		return count;
	}

	public synchronized static boolean deleteAll(SQLiteDatabase db) {
		// A null where clause removes every row; false comes back when the table was already
		// empty, since nothing was deleted.
		final int result = db.delete("leaveWordInfo", null, null);
		return result > 0;
	}

	public synchronized static boolean deleteByLeavewordId(SQLiteDatabase db,
			int leavewordId) {
		final String where = "leavewordId = ?";
		final String[] args = { String.valueOf(leavewordId) };
		// Removes only rows with this exact leavewordId; rows that reference it through parentId
		// are not touched.
		int result = db.delete("leaveWordInfo", where, args);
		return result > 0;
	}

	/**
	 * 更新
	 */
	public synchronized static boolean updateByLeaveWordInfo(SQLiteDatabase db,
			LeaveWordInfo leaveWord) {
		// leavewordId is left out of the written columns because it is the match key; the result
		// is true when at least one row matched, so an id that is not stored returns false and
		// changes nothing.
		boolean r = false;

		final ContentValues values = new ContentValues();
		values.put("userId", leaveWord.getUserId());
		values.put("nickname", leaveWord.getNickname());
		values.put("headpicNav", leaveWord.getHeadpicNav());

		values.put("isenterprise", leaveWord.isIsenterprise());
		values.put("posttime", leaveWord.getPosttime());
		values.put("content", leaveWord.getContent());
		values.put("replyflag", leaveWord.getReplyflag());

		values.put("deleteflag", leaveWord.getDeleteflag());
		values.put("childrenCount", leaveWord.getChildrenCount());
		values.put("level", leaveWord.getLevel());
		values.put("parentId", leaveWord.getParentId());

		final String where = "leavewordId = ?";
		final String[] args = { String.valueOf(leaveWord.getLeavewordId()) };
		final int result = db.update("leaveWordInfo", values, where, args);
		if (result > 0) {
			r = true;
		}
		return r;
	}
}
