/*
 * Reads and writes monthly totals in monthly_data_usages as MonthlyUsage objects, keyed by an id
 * the caller chooses. Each method opens and closes its own connection through DatabaseHelper.
 * Unlike the daily table, each column maps to the field of the same meaning, mobile to mobile and
 * wifi to wifi.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zennera.ssamfi.config.MonthlyUsage;

import java.util.ArrayList;
import java.util.List;

public class MonthlyDataUsageDao {
    private Context context = null;

    public MonthlyDataUsageDao(Context context) {
        this.context = context;
    }

    private MonthlyUsage fromCursor(Cursor cursor) {
        MonthlyUsage usage = new MonthlyUsage();
        usage.monthId = cursor.getInt(0);
        usage.month = cursor.getString(1);
        usage.setMobileBytes(cursor.getLong(2));
        usage.setWifiBytes(cursor.getLong(3));

        return usage;
    }

    /**
     * Returns null when no row has this id or when the query fails.
     */
    public MonthlyUsage findById(int id) {
        MonthlyUsage usage = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM monthly_data_usages WHERE id=" + id;
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                try {
                    if(cursor.moveToNext()) {
                        usage = fromCursor(cursor);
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

        return usage;
    }

    /**
     * where and order are raw SQL clauses that include their keywords. Every exception is
     * swallowed, so a bad clause gives an empty list with nothing printed.
     */
    public List<MonthlyUsage> queryMonthlyUsages(String where, String order) {
        List<MonthlyUsage> usages = new ArrayList<>();

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT * FROM monthly_data_usages " + where + " " + order;

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        usages.add(fromCursor(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }

        return usages;
    }

    public long saveMonthlyUsage(MonthlyUsage usage) {
        long id = -1;

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // id is always written, even when it is 0. With no AUTOINCREMENT, monthId 0 is stored
            // as row 0, and replace overwrites any row with that id instead of picking a new one.
            // A null month breaks NOT NULL, and replace then returns -1.
            values.put("id", usage.monthId);
            values.put("month", usage.month);
            values.put("mobile_usage", usage.getMobileBytes());
            values.put("wifi_usage", usage.getWifiBytes());

            id = db.replace("monthly_data_usages", null, values);
        } catch(Exception e) {

        } finally {
            db.close();
        }

        return id;
    }
}
