/*
 * Keeps public Wi-Fi format records in the publicwifi_formats table, each with a status, content
 * text and update date under a string id. queryFormats builds a SELECT * from raw clause strings
 * and turns each row into a Bundle, skipping rows that fail to read. replaceFormat and
 * deleteFormat take an already open database, so a caller can run several of them on one handle.
 * saveFormat opens its own writable handle, delegates to replaceFormat and closes the handle.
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

public class PublicWifiFormatDao {
    private Context context = null;

    public PublicWifiFormatDao(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when a column read fails, so queryFormats can drop that row
     * and keep the others; the positional reads assume the column order id, status, content,
     * updated_date.
     */
    private Bundle readFormatBundle(Cursor cursor) {
        try {
            Bundle bundle = new Bundle();
            int index = 0;
            bundle.putString("id", cursor.getString(index++));
            bundle.putInt("status", cursor.getInt(index++));
            bundle.putString("content", cursor.getString(index++));
            bundle.putString("updated_date", cursor.getString(index++));
            return bundle;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clauses are appended verbatim after a space, so where must include the WHERE keyword itself.
     * A SQLiteException stops reading and returns whatever rows were collected.
     */
    public List<Bundle> queryFormats(String where, String groupby, String orderby) {
        List<Bundle> formats = new ArrayList<Bundle>();

        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String query = "SELECT * FROM publicwifi_formats";

        if (where != null) {
            query += " " + where;
        }
        if (groupby != null) {
            query += " " + groupby;
        }
        if (orderby != null) {
            query += " " + orderby;
        }

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Bundle format = readFormatBundle(cursor);
                        if (format != null) {
                            formats.add(format);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return formats;
    }

    /**
     * Neither opens nor closes the database, since the caller owns db. Returns the number of rows
     * removed, which is 0 when no row has that id.
     */
    public int deleteFormat(SQLiteDatabase db, String publicType) {
        return db.delete("publicwifi_formats", "id=?", new String[]{publicType});
    }

    /**
     * db.replace runs INSERT OR REPLACE: when the new row conflicts with an existing one under the
     * table's constraints, the old row is removed and this one inserted. Returns the row id or -1,
     * and db stays open for the caller.
     */
    public long replaceFormat(SQLiteDatabase db, String publicType, int status, String content, String updatedDate) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", publicType);
            cv.put("status", status);
            cv.put("content", content);
            cv.put("updated_date", updatedDate);
            return db.replace("publicwifi_formats", null, cv);
        } catch (Exception e) {
        }

        return -1;
    }

    public long saveFormat(String publicType, int status, String content, String updatedDate) {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // The finally block closes the handle opened above, because replaceFormat leaves it
            // open.
            return replaceFormat(db, publicType, status, content, updatedDate);
        } catch (Exception e) {
        } finally {
            db.close();
        }

        return -1;
    }
}
