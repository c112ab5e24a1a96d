/*
 * A lazily created singleton that holds the whole Area table in memory. init must run before any
 * lookup. It reads every row through DBAreaService, releases the database and then collects the
 * provinces. Until init has run, every lookup returns null.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AreaManager {
	private static AreaManager manager = null;

	private List<AreaInfo> provinces = null;
	private SparseArray<AreaInfo> areas = null;

	private AreaManager() {
	}

	public static AreaManager getInstance() {
		if (manager == null) {
			manager = new AreaManager();
		}
		return manager;
	}

	public void init() {
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		areas = DBAreaService.getAllArea(db);
		DBManager.getInstance().closeSQLiteDBObject();
		provinces = new ArrayList<AreaInfo>();
		// SparseArray keeps its keys sorted, so the provinces come out in ascending ID order.
		for (int i = 0; i < areas.size(); i++) {
			AreaInfo aInfo = areas.valueAt(i);
			// getAllArea sets type 0 exactly for rows whose ParentID is 0.
			if (aInfo.getType() == 0) {
				provinces.add(aInfo);
			}
		}
	}

	public AreaInfo getAreaById(int id) {
		return areas != null ? areas.get(id) : null;
	}

	/**
	 * Scans every cached area on each call. An unknown province ID gives an empty list; calling
	 * before init gives null.
	 */
	public List<AreaInfo> getCitiesByProvinceId(int provinceId) {
		List<AreaInfo> list = null;
		if (areas != null) {
			list = new ArrayList<AreaInfo>();
			for (int i = 0; i < areas.size(); i++) {
				AreaInfo aInfo = areas.valueAt(i);
				if (aInfo.getParentId() == provinceId) {
					list.add(aInfo);
				}
			}
		}

		return list;
	}

	public List<AreaInfo> getProvinces() {
		return areas != null ? provinces : null;
	}
}
