/*
 * Reads and writes rows of the userResource table, matching every lookup, update and delete on
 * bravarioId. Values move between a UserResource object and the table's ten columns through
 * ContentValues on write and a Cursor on read. Write methods are static synchronized, so they
 * serialize on this class's monitor; that is a different lock from the one held by
 * DBUserInfoService's writers, even when they call in here. Reads take no lock. DBUserInfoService
 * calls this class when it adds, updates or loads a user together with resources, but its delete
 * does not touch this table.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravario.worlducwechat.bravario.wechat.model.UserResource;

/**
 * Data access for the userResource table, one row per bravarioId as read by the other methods,
 * holding per-user counts.
 */
public class DBUserResourceService
{
    /**
     * No existence check, so a second call for one bravarioId can add a duplicate row unless the
     * schema forbids it; returns the row id or -1.
     */
    public synchronized static long addByUserResource(SQLiteDatabase db, UserResource userResource)
    {
        // DBUserInfoService.addIncludeRes calls this only for a new user, and before it inserts
        // the user row, so a failed user insert still leaves this resource row behind.
        ContentValues values = new ContentValues();
        values.put("bravarioId", userResource.getBravarioId());
        values.put("blogNum", userResource.getBlogNum());
        values.put("videoNum", userResource.getVideoNum());
        values.put("vipVideoNum", userResource.getVipVideoNum());
        values.put("friendNum", userResource.getFriendNum());
        values.put("leavewordNum", userResource.getLeavewordNum());
        values.put("miniblogNum", userResource.getMiniblogNum());
        values.put("albumNum", userResource.getAlbumNum());
        values.put("visit_todayNum", userResource.getVisit_todayNum());
        values.put("visit_sumNum", userResource.getVisit_sumNum());
        return db.insert("userResource", null, values);
    }
    
    /**
     * Returns null when no row matches. With several matching rows, only the first one the cursor
     * yields is read, and the query sets no order.
     */
    public static UserResource getByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        UserResource userResource = null;
        String[] args = { String.valueOf(bravarioId) };
        Cursor cursor = db.query("userResource", null, "bravarioId = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            userResource = new UserResource();
            userResource.setBravarioId(cursor.getInt(cursor.getColumnIndex("bravarioId")));
            userResource.setBlogNum(cursor.getInt(cursor.getColumnIndex("blogNum")));
            userResource.setVideoNum(cursor.getInt(cursor.getColumnIndex("videoNum")));
            userResource.setVipVideoNum(cursor.getInt(cursor.getColumnIndex("vipVideoNum")));
            userResource.setFriendNum(cursor.getInt(cursor.getColumnIndex("friendNum")));
            userResource.setLeavewordNum(cursor.getInt(cursor.getColumnIndex("leavewordNum")));
            userResource.setMiniblogNum(cursor.getInt(cursor.getColumnIndex("miniblogNum")));
            userResource.setAlbumNum(cursor.getInt(cursor.getColumnIndex("albumNum")));
            userResource.setVisit_todayNum(cursor.getInt(cursor.getColumnIndex("visit_todayNum")));
            userResource.setVisit_sumNum(cursor.getInt(cursor.getColumnIndex("visit_sumNum")));
        }
        cursor.close();
        return userResource;
    }
    
    /**
     * Makes the same query as getByBravarioId, but only tests whether a first row exists; every
     * column is still selected.
     */
    public static boolean existByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        boolean exist = false;
        String[] args = { String.valueOf(bravarioId) };
        Cursor cursor = db.query("userResource", null, "bravarioId = ?", args, null, null, null);
        if (cursor.moveToFirst())
        {
            exist = true;
        }
        cursor.close();
        return exist;
    }
    
    /**
     * Removes every row with this bravarioId and returns true if at least one went; two duplicate
     * rows give a count of 2 and true. The userInfo row with the same id is left in place.
     */
    public synchronized static boolean deleteByBravarioId(SQLiteDatabase db, int bravarioId)
    {
        String[] args = { String.valueOf(bravarioId) };
        int result = db.delete("userResource", "bravarioId = ?", args);
        return result > 0;
    }
    
    /**
     * Matches on bravarioId and leaves that column unchanged; returns false when no row exists, and
     * nothing is inserted in that case.
     */
    public synchronized static boolean updateByUserResource(SQLiteDatabase db, UserResource userResource)
    {
        // DBUserInfoService.updateIncludeRes calls this before updating the user row and ignores
        // the result, so a missing resource row stays missing after that update.
        ContentValues values = new ContentValues();
        values.put("blogNum", userResource.getBlogNum());
        values.put("videoNum", userResource.getVideoNum());
        values.put("vipVideoNum", userResource.getVipVideoNum());
        values.put("friendNum", userResource.getFriendNum());
        values.put("leavewordNum", userResource.getLeavewordNum());
        values.put("miniblogNum", userResource.getMiniblogNum());
        values.put("albumNum", userResource.getAlbumNum());
        values.put("visit_todayNum", userResource.getVisit_todayNum());
        values.put("visit_sumNum", userResource.getVisit_sumNum());
        // The id is bound as a query argument, as in every lookup here, rather than joined into
        // the WHERE text.
        String[] args = { String.valueOf(userResource.getBravarioId()) };
        int result = db.update("userResource", values, "bravarioId = ?", args);
        return result > 0;
    }
}
