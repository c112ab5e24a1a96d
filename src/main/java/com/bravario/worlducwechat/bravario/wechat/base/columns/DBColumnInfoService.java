/*
 * Stores column records in the SQLite table "columnInfo", where a row is identified by columnId
 * together with type. The two-level column tree is stored flat: addListByColumnInfos writes each
 * top-level item and then its children. getListByType rebuilds the tree by reading level-0 rows,
 * then the level-1 rows whose parentId equals each parent's columnId. Results are SparseArrays
 * keyed by the sort field, so they come back in ascending sort order. The methods that write are
 * static synchronized and so lock on the class; the read methods take no lock.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class DBColumnInfoService 
{

	/**
	 * 功能描述：添加一个
	 */
	public static synchronized long addByColumnInfo(SQLiteDatabase db,ColumnInfo columnInfo)
	{
		// Copies every field, columnId included, into one row. Returns the new row id from
		// SQLiteDatabase.insert, which is -1 when the insert fails.
		ContentValues values = new ContentValues();
		//设置值
		values.put("columnId", columnInfo.getColumnId());
		values.put("columnClass", columnInfo.getColumnClass());
		values.put("type", columnInfo.getType());
		values.put("menuname", columnInfo.getMenuname());
		values.put("contentCount", columnInfo.getContentCount());
		values.put("columnLevel", columnInfo.getColumnLevel());
		values.put("childrenCount", columnInfo.getChildrenCount());
		values.put("sort", columnInfo.getSort());
		values.put("parentId", columnInfo.getParentId());
		//插入一个值
		long newid=db.insert("columnInfo", null, values);
		return newid;
	}
	/**
	 * 功能描述：添加一组
	 */
	public static synchronized void addListByColumnInfos(SQLiteDatabase db,SparseArray<ColumnInfo> columnInfos){
		// Each insert runs on its own, outside any transaction, so a failure partway leaves the
		// rows written before it in place.
		for(int i=0;i<columnInfos.size();i++)
		{
			ColumnInfo columnInfo=columnInfos.valueAt(i);
			addByColumnInfo(db,columnInfo);
			// The loop count comes from getChildrenCount, not from the child array. So when
			// childrenCount > 0, getChildColumns must be non-null and hold at least that many
			// entries. Children are written in their array's index order.
			for(int j=0;j<columnInfo.getChildrenCount();j++){
				addByColumnInfo(db,columnInfo.getChildColumns().valueAt(j));
			}
		}
	}
	/**
	 * 功能描述：查找一组 用户栏目列表
	 */
	public static SparseArray<ColumnInfo> getListByType(SQLiteDatabase db,int type)
	{
		String[] args = {String.valueOf(type)};  
		// Reads only top-level rows (columnLevel 0) of the given type; the type is bound as an
		// argument, not joined into the SQL.
		Cursor cursor = db.query("columnInfo", null, "type = ? and columnLevel = 0", args, null, null, null);
		SparseArray<ColumnInfo> columnInfos=new SparseArray<ColumnInfo>();
		while(cursor.moveToNext())
		{
			ColumnInfo colInfo=new ColumnInfo();
			colInfo.setColumnId(cursor.getInt(cursor.getColumnIndex("columnId")));
			colInfo.setColumnClass(cursor.getInt(cursor.getColumnIndex("columnClass")));
			colInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
			colInfo.setMenuname(cursor.getString(cursor.getColumnIndex("menuname")));
			colInfo.setContentCount(cursor.getInt(cursor.getColumnIndex("contentCount")));
			colInfo.setColumnLevel(cursor.getInt(cursor.getColumnIndex("columnLevel")));
			colInfo.setChildrenCount(cursor.getInt(cursor.getColumnIndex("childrenCount")));
			colInfo.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			colInfo.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			// Keyed by sort. append falls back to a sorted put when a key is not larger than the
			// last one, so rows arrive in sort order whatever order the query returns them in. A
			// repeated sort value replaces the earlier row under it.
			columnInfos.append(colInfo.getSort(),colInfo);
			// Children are queried only when the stored childrenCount is positive. For a parent
			// with columnId 7 and type 0, the query matches rows with type 0, columnLevel 1 and
			// parentId 7. Parents with a count of 0 get no setChildColumns call.
			if(colInfo.getChildrenCount()>0){
				String[] args1 = {String.valueOf(type),String.valueOf(colInfo.getColumnId())};  
				Cursor cursor1 = db.query("columnInfo", null, "type = ? and columnLevel = 1 and parentId = ?", args1, null, null, null);
				SparseArray<ColumnInfo> columnInfos1=new SparseArray<ColumnInfo>();
				while(cursor1.moveToNext())
				{
					ColumnInfo colInfo1=new ColumnInfo();
					colInfo1.setColumnId(cursor1.getInt(cursor1.getColumnIndex("columnId")));
					colInfo1.setColumnClass(cursor1.getInt(cursor1.getColumnIndex("columnClass")));
					colInfo1.setType(cursor1.getInt(cursor1.getColumnIndex("type")));
					colInfo1.setMenuname(cursor1.getString(cursor1.getColumnIndex("menuname")));
					colInfo1.setContentCount(cursor1.getInt(cursor1.getColumnIndex("contentCount")));
					colInfo1.setColumnLevel(cursor1.getInt(cursor1.getColumnIndex("columnLevel")));
					colInfo1.setChildrenCount(cursor1.getInt(cursor1.getColumnIndex("childrenCount")));
					colInfo1.setSort(cursor1.getInt(cursor1.getColumnIndex("sort")));
					colInfo1.setParentId(cursor1.getInt(cursor1.getColumnIndex("parentId")));
					columnInfos1.append(colInfo1.getSort(),colInfo1);
				}
				// Each child cursor is closed before the outer cursor moves to the next parent.
				cursor1.close();
				colInfo.setChildColumns(columnInfos1);
			}
		}
		cursor.close();
		return columnInfos;
	}
	/**
	 * 功能描述：查找一个 根据columnId和type
	 */
	public static ColumnInfo getByColumnId(SQLiteDatabase db,int columnId,int type)
	{
		String[] args = {String.valueOf(columnId),String.valueOf(type)};  
		// No columnLevel filter, so both top-level and child rows can match.
		Cursor cursor = db.query("columnInfo", null, "columnId = ? and type = ?", args, null, null, null);
		ColumnInfo colInfo=null;
		// Only the first matching row is read; the method returns null when none matches.
		if(cursor.moveToFirst())
		{
			colInfo=new ColumnInfo();
			colInfo.setColumnId(cursor.getInt(cursor.getColumnIndex("columnId")));
			colInfo.setColumnClass(cursor.getInt(cursor.getColumnIndex("columnClass")));
			colInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
			colInfo.setMenuname(cursor.getString(cursor.getColumnIndex("menuname")));
			colInfo.setContentCount(cursor.getInt(cursor.getColumnIndex("contentCount")));
			colInfo.setColumnLevel(cursor.getInt(cursor.getColumnIndex("columnLevel")));
			colInfo.setChildrenCount(cursor.getInt(cursor.getColumnIndex("childrenCount")));
			colInfo.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			colInfo.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
		}
		cursor.close();
		return colInfo;
	}
	/**
	 * 功能描述：删除一个
	 */
	public static synchronized boolean deleteByColumnId(SQLiteDatabase db,int columnId,int type)
	{
		String[] args = {String.valueOf(columnId),String.valueOf(type)};
		// Returns true if at least one row was removed. Child rows whose parentId equals this
		// columnId are left in place.
		int result=db.delete("columnInfo", "columnId = ? and type = ?", args);
		return (result>0);
	}
	/**
	 * 功能描述：删除一组 某一列表
	 */
	public static synchronized boolean deleteAllByType(SQLiteDatabase db,int type)
	{
		String[] args = {String.valueOf(type)};
		// Removes rows of both levels for the type, which clears its whole stored tree.
		int result=db.delete("columnInfo", "type = ?", args);
		return (result>0);
	}
	/**
	 * 功能描述：修改一个
	 */
	public static synchronized boolean updateByColumnInfo(SQLiteDatabase db,ColumnInfo columnInfo,int type)
	{
		ContentValues values = new ContentValues();
		//设置值
		values.put("columnClass", columnInfo.getColumnClass());
		values.put("type", columnInfo.getType());
		values.put("menuname", columnInfo.getMenuname());
		values.put("contentCount", columnInfo.getContentCount());
		values.put("columnLevel", columnInfo.getColumnLevel());
		values.put("childrenCount", columnInfo.getChildrenCount());
		values.put("sort", columnInfo.getSort());
		values.put("parentId", columnInfo.getParentId());
		//修改一个值
		String[] args = {String.valueOf(columnInfo.getColumnId()),String.valueOf(type)};  
		int result=db.update("columnInfo", values, "columnId = ? and type = ?", args);
		return (result>0);
	}
}
