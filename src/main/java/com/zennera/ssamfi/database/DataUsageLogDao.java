/*
 * Stores per-network usage log entries in data_usage_logs and reads them back as WifiRecord
 * objects. Each method opens and closes its own connection through DatabaseHelper. saveLog stores
 * network types as NetworkType ordinals and getTotalUsage matches on the ordinal, so the two agree
 * only while the enum's constant order stays the same. The read methods catch only
 * SQLiteException, and other runtime errors propagate after the database has been closed.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zennera.ssamfi.helper.NetworkType;
import com.zennera.ssamfi.config.WifiRecord;

import java.util.ArrayList;
import java.util.List;

public class DataUsageLogDao {
    private Context context = null;

    public DataUsageLogDao(Context context) {
        this.context = context;
    }

    private WifiRecord fromCursor(Cursor cursor) {
        WifiRecord wifiRecord = new WifiRecord();
        // Positions follow the column order in onCreate: id, network_type, ssid, bssid, usage,
        // updated_at, created_at.
        wifiRecord.rowId = cursor.getLong(0);
        wifiRecord.setNetworkType(cursor.getInt(1));
        wifiRecord.ssid = cursor.getString(2);
        wifiRecord.bssid = cursor.getString(3);
        wifiRecord.usageBytes = cursor.getLong(4);
        wifiRecord.updatedAt = cursor.getString(5);
        wifiRecord.createdAt = cursor.getString(6);
        return wifiRecord;
    }

    /**
     * When select is null the query starts as SELECT * FROM data_usage_logs, and a non-null select
     * is appended after the table name with a space. where and order are appended only when
     * non-null, each as raw SQL text that includes its keyword. For example, a null select with
     * where "WHERE network_type = 1" gives "SELECT * FROM data_usage_logs WHERE network_type = 1".
     */
    public List<WifiRecord> queryLogs(String select, String where, String order) {
        List<WifiRecord> logs = new ArrayList<>();

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT * FROM data_usage_logs";

        if(select != null) {
            sql = "SELECT * FROM data_usage_logs " + select;
        }

        if(where != null) {
            sql += " " + where;
        }

        if(order != null) {
            sql += " " + order;
        }

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        logs.add(fromCursor(cursor));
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

        return logs;
    }

    public long getTotalUsage(NetworkType networkType) {
        long total = 0;

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // A NetworkType whose ordinal is 1 gives "WHERE network_type = 1". The aggregate returns a
        // single row, which is read once below.
        String sql = "SELECT sum(usage) FROM data_usage_logs WHERE network_type = " + networkType.ordinal();

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        total = cursor.getLong(0);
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

        return total;
    }

    public void deleteAll() {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Removes every row. AUTOINCREMENT ids are not reset, so later rows get ids above the
        // largest one ever used.
        db.delete("data_usage_logs", null, null);

        db.close();
    }

    public long saveLog(WifiRecord log) {
        long id = -1;

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // A positive rowId makes replace overwrite that row. Otherwise the id is assigned on
            // insert.
            if(log.rowId > 0) {
                values.put("id", log.rowId);
            }
            values.put("network_type", log.networkType.ordinal());
            values.put("ssid", log.ssid);
            values.put("bssid", log.bssid);
            values.put("usage", log.usageBytes);
            values.put("updated_at", log.updatedAt);
            values.put("created_at", log.createdAt);

            // Returns the row id, or -1 if replace fails or an exception is swallowed.
            id = db.replace("data_usage_logs", null, values);
        } catch(Exception e) {

        } finally {
            db.close();
        }

        return id;
    }
}
