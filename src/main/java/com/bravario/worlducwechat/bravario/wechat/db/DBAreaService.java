/*
 * Static read queries on the Area table, whose rows have ID, ParentID and Name. A row with
 * ParentID 0 is a province; any other row is a city under that parent. Each method closes its own
 * cursor, and the caller opens and releases the database.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class DBAreaService {

    /**
     * 获得省份和城市
     * @param db
     * @param pid
     * @param cid
     * @return [0]为省；[1]为市
     */
    public static String[] getProviceAndCityStr(SQLiteDatabase db, int pid, int cid) {
        Cursor cursor;
        boolean cityTure;
        // A cid of zero or less means no city, so only the province row is read and [1] is set to
        // "".
        if (cid > 0) {
            String[] condition = {String.valueOf(cid), String.valueOf(pid)};
            cursor = db.query("Area", null, "ID = ? or ID = ?", condition, null, null, null);
            cityTure = true;
        } else {
            String[] condition = {String.valueOf(pid)};
            cursor = db.query("Area", null, "ID = ?", condition, null, null, null);
            cityTure = false;
        }
        String[] aa = new String[2];
        while (cursor.moveToNext()) {
            if (cityTure) {
                int ParentId = cursor.getInt(cursor.getColumnIndex("ParentID"));
                if (ParentId == 0) {
                    String province = cursor.getString(cursor.getColumnIndex("Name"));
                    aa[0] = province;
                } else {
                    String ciry = cursor.getString(cursor.getColumnIndex("Name"));
                    aa[1] = ciry;
                }
            } else {
                String province = cursor.getString(cursor.getColumnIndex("Name"));
                aa[0] = province;
                aa[1] = "";
            }
        }
        cursor.close();
        return aa;
    }

    /**
     * Type and parentId come from the query condition rather than from the row.
     */
    public static List<AreaInfo> getAllProvice(SQLiteDatabase db) {
        Cursor cursor = db.query("Area", null, "ParentID = 0", null, null, null,
                null);
        List<AreaInfo> provinces = new ArrayList<AreaInfo>();
        while (cursor.moveToNext()) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setParentId(0);
            areaInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            areaInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
            provinces.add(areaInfo);
        }
        cursor.close();
        return provinces;
    }

    /**
     * Every row whose ParentID equals provinceId becomes a type-1 entry, in the order the cursor
     * returns them.
     */
    public static List<AreaInfo> getCitiesByProvinceId(SQLiteDatabase db, int provinceId) {
        String[] params = {String.valueOf(provinceId)};
        Cursor cursor = db.query("Area", null, "ParentID = ?", params, null, null,
                null);
        List<AreaInfo> cities = new ArrayList<AreaInfo>();
        while (cursor.moveToNext()) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(1);
            areaInfo.setParentId(provinceId);
            areaInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            areaInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
            cities.add(areaInfo);
        }
        cursor.close();
        return cities;
    }

    /**
     * Rows are keyed by ID. If two rows share an ID, put keeps the later one.
     */
    public static SparseArray<AreaInfo> getAllArea(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from Area", null);
        SparseArray<AreaInfo> areas = new SparseArray<AreaInfo>();
        while (cursor.moveToNext()) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            areaInfo.setParentId(cursor.getInt(cursor.getColumnIndex("ParentID")));
            areaInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
            if (areaInfo.getParentId() == 0) {
                areaInfo.setType(0);
            } else {
                areaInfo.setType(1);
            }
            areas.put(areaInfo.getId(), areaInfo);
        }
        cursor.close();
        return areas;
    }
}
