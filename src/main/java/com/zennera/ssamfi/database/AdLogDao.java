/*
 * Stores and reads ad log rows in the ad_logs table. Each method opens its own database through
 * DatabaseHelper and closes it before returning, so no connection is kept between calls. Failures
 * show up in return values: -1 from insert and delete, and an empty or partial list from a query.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdLogDao {

    private Context context = null;

    public AdLogDao(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reads by column position, so it relies on idx and content being the table's first two
     * columns. A failed read returns null, and queryLogs skips that row.
     */
    private Bundle toLogBundle(Cursor cursor) {
        try {
            Bundle result = new Bundle();
            result.putInt("idx", cursor.getInt(0));
            result.putString("content", cursor.getString(1));
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long insertLog(String content) {
        SQLiteDatabase dbw = new DatabaseHelper(context).getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", content);
            // Returns the new row id. It is -1 when insert fails or when the catch below runs.
            return dbw.insert("ad_logs", null, cv);
        }
        catch (Exception e) {
        }
        finally {
            dbw.close();
        }
        return -1;
    }

    /**
     * Only a space is added before each fragment, so each must carry its own keyword. For example,
     * where "WHERE idx > 3" and limit "LIMIT 10" give SELECT * FROM ad_logs WHERE idx > 3 LIMIT
     * 10.
     */
    public List<Bundle> queryLogs(String where, String orderBy, String limit) {
        List<Bundle> result = new ArrayList<Bundle>();
        SQLiteDatabase dbr = new DatabaseHelper(context).getReadableDatabase();
        String query = "SELECT * FROM ad_logs";
        if(where != null) {
            query += " " + where;
        }
        if(orderBy != null) {
            query += " " + orderBy;
        }
        if(limit != null) {
            query += " " + limit;
        }
        try {
            Cursor cursor = dbr.rawQuery(query, null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        Bundle item = toLogBundle(cursor);
                        if(item != null) {
                            result.add(item);
                        }
                    }
                }
                finally {
                    cursor.close();
                }
            }
        }
        catch (SQLiteException e) {
            e.printStackTrace();
        }
        finally {
            dbr.close();
        }
        return result;
    }

    public int deleteLog(int idx) {
        SQLiteDatabase dbw = new DatabaseHelper(context).getWritableDatabase();
        try {
            // idx is an int, so the condition is a plain number such as idx=7. Returns the count
            // of rows deleted, which is 0 when no row matches.
            return dbw.delete("ad_logs", "idx=" + idx, null);
        }
        catch (Exception e) {
        }
        finally {
            dbw.close();
        }
        return -1;
    }
}
