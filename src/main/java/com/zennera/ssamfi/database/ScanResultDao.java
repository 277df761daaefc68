/*
 * Records Wi-Fi scan results in the scan_results table and looks them up again by network name and
 * type. insertScanResults writes a whole batch inside one transaction and stamps each row with the
 * current time. queryScanResults maps rows back into Bundles with the same keys plus idx and
 * created_time. The find methods build an escaped WHERE clause, run queryScanResults and return
 * its first row or null, and updateScanStatus changes the status of matching rows. Every public
 * method opens and closes its own database handle.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ScanResultDao {
	private Context context = null;

	public ScanResultDao(Context context) {
		this.context = context;
	}

	/**
	 * Positional reads assume the columns idx, ssid, bssid, rssi, capabilities, wifi_type,
	 * wifi_status and created_time; a failure returns null and that row is skipped.
	 */
	private Bundle readScanBundle(Cursor cursor) {
		try{
			Bundle log = new Bundle();
			int index = 0;
			log.putInt("idx", cursor.getInt(index++));
			log.putString("ssid", cursor.getString(index++));
			log.putString("bssid", cursor.getString(index++));
			log.putInt("rssi", cursor.getInt(index++));
			log.putString("capabilities", cursor.getString(index++));
			log.putInt("wifi_type", cursor.getInt(index++));
			log.putInt("wifi_status", cursor.getInt(index++));
			log.putLong("created_time", cursor.getLong(index++));
			return log;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each Bundle should carry the keys ssid, bssid, rssi, capabilities, wifi_type and
	 * wifi_status; a missing int key reads as 0 and a missing string key as null, as the Bundle
	 * getters return.
	 */
	public void insertScanResults(List<Bundle> results) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try{
			// Grouping the inserts in one transaction lets an exception anywhere in the loop roll
			// back every row of this batch.
			db.beginTransaction();
			for (Bundle result : results) {
				ContentValues cv = new ContentValues();
				cv.put("ssid", result.getString("ssid"));
				cv.put("bssid", result.getString("bssid"));
				cv.put("rssi", result.getInt("rssi"));
				cv.put("capabilities",
						result.getString("capabilities"));
				cv.put("wifi_type", result.getInt("wifi_type"));
				cv.put("wifi_status", result.getInt("wifi_status"));
				cv.put("created_time", System.currentTimeMillis());
				db.insert("scan_results", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// the transaction is not marked successful, so it is rolled back
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * String.valueOf turns a null ssid into the text "null", and sqlEscapeString wraps the value
	 * in single quotes and doubles inner quotes, so O'Net becomes 'O''Net'. When no row matches,
	 * get(0) throws and the catch leaves the result null.
	 */
	public Bundle findScanResult(int wifi_type, String ssid) {
		Bundle result = null;
		try {
			result = queryScanResults("WHERE wifi_type=" + wifi_type + " AND "
					+ "ssid=" + DatabaseUtils.sqlEscapeString(String.valueOf(ssid)), null, null).get(0);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same lookup as findScanResult but ignoring wifi_type; with several matches, the first row in
	 * SQLite's return order is chosen, since no ORDER BY is given.
	 */
	public Bundle findScanResultBySsid(String ssid) {
		Bundle result = null;
		try {
			result = queryScanResults("WHERE ssid=" + DatabaseUtils.sqlEscapeString(String.valueOf(ssid)), null, null).get(0);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Clauses are appended verbatim after one space, so the find methods pass a full "WHERE ..."
	 * string; a SQLiteException ends the read with the rows gathered so far.
	 */
	public List<Bundle> queryScanResults(String where, String groupby, String orderby) {
		List<Bundle> list = new ArrayList<Bundle>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM scan_results";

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
						Bundle log = readScanBundle(cursor);
						if (log != null) {
							list.add(log);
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

		return list;
	}

	/**
	 * A null where clause deletes every stored scan result.
	 */
	public void clearScanResults() {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("scan_results", null, null);
		db.close();
	}

	/**
	 * wifi_type is inlined as a number while ssid is bound as a parameter. Returns the count of
	 * rows changed, 0 when none match, or -1 when the update throws.
	 */
	public int updateScanStatus(int wifi_type, String ssid, int status) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("wifi_status", status);

			return db.update("scan_results", cv, "wifi_type="
					+ wifi_type + " AND ssid=?", new String[] { ssid });
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return -1;
	}
}
