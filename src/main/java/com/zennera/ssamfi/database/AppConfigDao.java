/*
 * Reads and writes configuration rows in the app_config table, each holding an integer type and a
 * content string. queryConfigs opens and closes its own database. replaceConfig writes through a
 * database the caller passes in and leaves it open.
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

public class AppConfigDao {

    private Context context = null;
    
    public AppConfigDao(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * There is no try here. A failed read throws into the loop's catch in queryConfigs, which
     * stops the loop but keeps the rows already collected.
     */
    private Bundle toConfigBundle(Cursor cursor) {
        Bundle result = new Bundle();
        result.putInt("type", cursor.getInt(0));
        result.putString("content", cursor.getString(1));
        return result;
    }
    
    /**
     * Each fragment needs its own keyword, since only a space is added. For example, where "WHERE
     * type=2" gives SELECT * FROM app_config WHERE type=2. An SQLiteException from the query is
     * printed, and the list built so far is returned.
     */
    public List<Bundle> queryConfigs(String where, String orderBy, String limit) {
        List<Bundle> result = new ArrayList<Bundle>();
        SQLiteDatabase dbr = new DatabaseHelper(context).getReadableDatabase();
        String query = "SELECT * FROM app_config";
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
                        Bundle item = toConfigBundle(cursor);
                        if(item != null) {
                            result.add(item);
                        }
                    }
                }
                catch (Exception e) {
                    // PASS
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
    
    public long replaceConfig(SQLiteDatabase dbw, int type, String content) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("content", content);
            // Replace removes any row that conflicts on a unique constraint before inserting.
            // Returns the row id, or -1 on failure or a caught exception.
            return dbw.replace("app_config", null, cv);
        }
        catch (Exception e) {
        }
        return -1;
    }
}
