/*
 * Holds carrier Wi-Fi entries in the telecom_wifis table, each with an index, network name,
 * operator, status and update date. queryTelecomWifis turns rows from a SELECT * with
 * caller-supplied clauses into Bundles, dropping rows that fail to read. replaceTelecomWifi writes
 * one entry through a handle that the caller opens and closes.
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

public class TelecomWifiDao {
	private Context context = null;

	public TelecomWifiDao(Context context) {
		this.context = context;
	}

	/**
	 * Column positions are fixed as idx, ssid, operator, status and updated_date; a read failure
	 * returns null, so that row is left out.
	 */
	private Bundle readTelecomBundle(Cursor cursor) {
		try {
			Bundle bundle = new Bundle();
			int index = 0;
			bundle.putInt("idx", cursor.getInt(index++));
			bundle.putString("ssid", cursor.getString(index++));
			bundle.putString("operator", cursor.getString(index++));
			bundle.putInt("status", cursor.getInt(index++));
			bundle.putString("updated_date", cursor.getString(index++));

			return bundle;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Bundle> queryTelecomWifis(String where, String groupby, String orderby) {
		List<Bundle> sites = new ArrayList<Bundle>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM telecom_wifis";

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
						Bundle site = readTelecomBundle(cursor);
						if (site != null) {
							sites.add(site);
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

		return sites;
	}

	/**
	 * status is not among the written columns, so a row inserted by replace takes the table's
	 * default for it. A null ssid throws in replaceAll, and the catch turns that into -1;
	 * otherwise the return is db.replace's row id or -1.
	 */
	public long replaceTelecomWifi(SQLiteDatabase db, int idx, String ssid, String operator, String updated_date) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("idx", idx);
			cv.put("ssid", ssid.replaceAll("'", "'"));
			cv.put("operator", operator);
			cv.put("updated_date", updated_date);
			return db.replace("telecom_wifis", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}
}
