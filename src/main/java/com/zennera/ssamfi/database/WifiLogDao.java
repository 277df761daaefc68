/*
 * Appends text log entries to the wifi_logs table, reads them back as Bundles of idx and content,
 * and deletes single entries by idx. Each method opens a DatabaseHelper handle and closes it in a
 * finally block. Failures inside the try blocks come back as -1 or an empty or partial list rather
 * than as exceptions.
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

public class WifiLogDao {
	private Context context = null;

	public WifiLogDao(Context context) {
		this.context = context;
	}

	/**
	 * Reads only the first two columns, idx and content; a failed read yields null, and queryLogs
	 * skips that row.
	 */
	private Bundle readLogBundle(Cursor cursor) {
		try {
			Bundle log = new Bundle();
			int index = 0;
			log.putInt("idx", cursor.getInt(index++));
			log.putString("content", cursor.getString(index++));
			return log;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only content is supplied, so every other column takes what the table gives a new row; the
	 * return is the new row id or -1.
	 */
	public long insertLog(String content) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("content", content);
			return db.insert("wifi_logs", null, cv);
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Caller clauses are appended raw after a space, for example orderby "ORDER BY idx DESC"; rows
	 * gathered before a SQLiteException are still returned.
	 */
	public List<Bundle> queryLogs(String where, String groupby, String orderby) {
		List<Bundle> list = new ArrayList<Bundle>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM wifi_logs";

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
						Bundle log = readLogBundle(cursor);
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
	 * Returns the number of rows removed, 0 when no entry has that idx, or -1 when the delete
	 * throws.
	 */
	public int deleteLog(int idx) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			return db.delete("wifi_logs", "idx=" + idx, null);
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return -1;
	}
}
