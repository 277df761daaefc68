/*
 * Keeps one row of mobile and Wi-Fi byte totals per traffic type in traffic_stats_data_usage, with
 * the type code stored as the row id. toTypeCode maps NetworkType.Mobile to 1 and any other type
 * to 2. findTrafficStats looks a row up by that code, and saveTrafficStats writes a row for a code
 * with new totals and the current time. Each read and write opens and closes its own database
 * handle.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zennera.ssamfi.helper.NetworkType;
import com.zennera.ssamfi.user.UsageTracker.UsageSnapshot;

import java.util.ArrayList;
import java.util.List;

public class TrafficStatsDao {
	private Context context = null;

	public TrafficStatsDao(Context context) {
		this.context = context;
	}

	/**
	 * Reverses toTypeCode: 1 in column 0 becomes Mobile and every other value Wifi, while columns
	 * 1 and 2 fill the byte counts; only the first three columns are read.
	 */
	private UsageSnapshot readTrafficStats(Cursor cursor) {
		UsageSnapshot stats = new UsageSnapshot();
		stats.type = (cursor.getInt(0) == 1 ? NetworkType.Mobile : NetworkType.Wifi);
		stats.mobileBytes = cursor.getLong(1);
		stats.wifiBytes = cursor.getLong(2);
		return stats;
	}
	
	/**
	 * Mobile gives 1 and Wifi gives 2, and any other type also gives 2.
	 */
	public static int toTypeCode(NetworkType type) {
		return type == NetworkType.Mobile ? 1 : 2;
	}

	/**
	 * Returns null when no row has that id or the query fails; otherwise returns the first
	 * matching row.
	 */
	public UsageSnapshot findTrafficStats(int trafficType) {
		UsageSnapshot stats = null;

		try {
			List<UsageSnapshot> statsList = queryTrafficStats("WHERE id=" + trafficType, null, null);
			if (statsList.size() > 0) {
				stats = statsList.get(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stats;
	}
	
	public List<UsageSnapshot> queryTrafficStats(String where, String groupby, String orderby) {
		List<UsageSnapshot> statsList = new ArrayList<UsageSnapshot>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM traffic_stats_data_usage";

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
						statsList.add(readTrafficStats(cursor));
					}
				} finally {
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return statsList;
	}
	
	/**
	 * Writes through db.replace, so a row that conflicts on a unique column is removed before this
	 * one is inserted. updated_at is stored as epoch milliseconds, and the return is the row id or
	 * -1.
	 */
	public long saveTrafficStats(int trafficType, long mobile_usage, long wifi_usage) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("id", trafficType);
			cv.put("mobile_usage", mobile_usage);
			cv.put("wifi_usage", wifi_usage);
			cv.put("updated_at", System.currentTimeMillis());

			return db.replace("traffic_stats_data_usage", null, cv);
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return -1;
	}
}
