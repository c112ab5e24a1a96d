/*
 * Mutable record for one content column: its ids, sort order, level, content type, name and
 * counts, plus a sparse map of child ColumnInfo objects that lets columns nest into a tree. The
 * constants give the type values (article 0, video 1, VIP video 2) and the level values (first 0,
 * second 1), but no setter checks them. clone yields a shallow copy.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import android.util.SparseArray;

public class ColumnInfo implements Cloneable{
	/**
	 * 文章类型
	 */
	public static final int COLUMN_TYPE_ARTICLE = 0;
	
	/**
	 * 视频类型
	 */
	public static final int COLUMN_TYPE_VIDEO = 1;
	
	/**
	 * VIP视频类型
	 */
	public static final int COLUMN_TYPE_VIPVIDEO = 2;
	
	/**
	 * 一级栏目
	 */
	public static final int FIRST_COLUMN = 0;
	
	/**
	 * 二级栏目
	 */
	public static final int SECOND_COLUMN = 1;
	
	/**
	 * Int-keyed child columns, null until setChildColumns is called.
	 */
	private SparseArray<ColumnInfo> childColumns;
	//父ID
	private int parentId;
	//排序
	private int sort;
	private int columnId;
	//栏目级别
	private int columnLevel;
	private int columnClass;
	//(0:文章 1:视频)
	private int type;
	//栏目名称
	private String menuname;
	//内容条数
	private int contentCount;
	//子栏目个数
	private int childrenCount;
	
	public SparseArray<ColumnInfo> getChildColumns() {
		return childColumns;
	}

	public void setChildColumns(SparseArray<ColumnInfo> childColumns) {
		this.childColumns = childColumns;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getColumnClass() {
		return columnClass;
	}

	public void setColumnClass(int columnClass) {
		this.columnClass = columnClass;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public int getColumnLevel() {
		return columnLevel;
	}

	public void setColumnLevel(int columnLevel) {
		this.columnLevel = columnLevel;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	/**
	 * Object.clone copies field by field, so a clone shares the same childColumns SparseArray as
	 * the original, and child edits show through both. Any exception becomes a null return, so
	 * nothing is thrown despite the declared throws clause.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Object obj;
		try {
			obj = super.clone();
		} catch (Exception e) {
			obj = null;
		}

		return obj;
	}
}
