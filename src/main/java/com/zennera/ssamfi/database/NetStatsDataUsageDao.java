/*
 * Stores and reads rows of mobile and Wi-Fi byte counts in the net_stats_data_usage table. Each
 * public method opens a fresh handle through DatabaseHelper, and that handle is closed before the
 * method returns. addUsageNow stamps both timestamp columns with the current time and hands its
 * open handle to insertUsage, which closes it. queryUsage appends caller-supplied clauses to a
 * SELECT * and maps each row to a Bundle, while updateUsage rewrites only the row whose id is 1.
 * Failures are swallowed and reported as -1 or an empty or partial list.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.zennera.ssamfi.helper.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NetStatsDataUsageDao {
	private Context context = null;

	public NetStatsDataUsageDao(Context context) {
		this.context = context;
	}

	/**
	 * Reads columns by position, so SELECT * must return id, mobile usage, wifi usage, updated_at
	 * and created_at in that order; the Bundle keys mirror those column names.
	 */
	private Bundle readUsageBundle(Cursor cursor) {
		Bundle bundle = new Bundle();
		int index = 0;
		bundle.putInt("id", cursor.getInt(index++));
		bundle.putLong("mobile_usage", cursor.getLong(index++));
		bundle.putLong("wifi_usage", cursor.getLong(index++));
		bundle.putString("updated_at", cursor.getString(index++));
		bundle.putString("created_at", cursor.getString(index++));
		return bundle;
	}

	public long addUsageNow(long mobileUsage, long wifiUsage) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		Calendar calendar = Calendar.getInstance();
		String datetimeNow = CommonUtils.formatTimestamp(calendar.getTimeInMillis());
		// Passing the same string twice makes a new row's created and updated times equal;
		// insertUsage closes db, so the handle must not be used after this call.
		return insertUsage(db, mobileUsage, wifiUsage, datetimeNow, datetimeNow);
	}

	/**
	 * Closes the given db in its finally block whatever the outcome, so the caller hands over the
	 * handle. Returns the new row id, or -1 when insert fails or an exception is swallowed.
	 */
	public long insertUsage(SQLiteDatabase db, long mobileUsage, long wifiUsage, String updatedAt, String createdAt) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("mobile_usage", mobileUsage);
			cv.put("wifi_usage", wifiUsage);
			cv.put("updated_at", updatedAt);
			cv.put("created_at", createdAt);
			return db.insert("net_stats_data_usage", null, cv);
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Each non-null argument is appended raw after one space, so callers pass whole clauses with
	 * their keywords: where "WHERE id=1" and orderby "ORDER BY id DESC" give SELECT * FROM
	 * net_stats_data_usage WHERE id=1 ORDER BY id DESC.
	 */
	public List<Bundle> queryUsage(String where, String groupby, String orderby) {
		List<Bundle> usages = new ArrayList<Bundle>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM net_stats_data_usage";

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
						usages.add(readUsageBundle(cursor));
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
		// When a read fails, the rows gathered so far are still returned, possibly none.
		return usages;
	}

	public int updateUsage(long mobileUsage, long wifiUsage) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			Calendar calendar = Calendar.getInstance();
			String datetimeNow = CommonUtils.formatTimestamp(calendar.getTimeInMillis());

			ContentValues cv = new ContentValues();
			cv.put("mobile_usage", mobileUsage);
			cv.put("wifi_usage", wifiUsage);
			cv.put("updated_at", datetimeNow);

			// Only the row with id 1 is touched and created_at keeps its value; the return is the
			// number of rows changed, so 0 means that row does not exist yet.
			return db.update("net_stats_data_usage", cv, "id=1", null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return -1;
	}
}
