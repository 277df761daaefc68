/*
 * Persists push-related entries in push_infos2 as rows of type, id, extra info text and a write
 * time, and rebuilds them as PushInfo objects on read. Every public method except replacePushInfo
 * opens its own DatabaseHelper handle and closes it before returning. replacePushInfo works on a
 * caller's handle, so savePushInfo, or a caller batching writes, controls when that handle is
 * closed. Entries can be deleted per type or for the whole table.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zennera.ssamfi.config.PushInfo;

import java.util.ArrayList;
import java.util.List;

public class PushInfoDao {
	private Context context = null;

	public PushInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Reads by position: column 0 is the type, column 1 the id and column 2 the addition info,
	 * which goes through setAdditionInfo rather than a field assignment.
	 */
	private PushInfo readPushInfo(Cursor cursor) {
		String type = cursor.getString(0);
		PushInfo info = new PushInfo();
		info.type = type;
		info.id = cursor.getString(1);
		info.setAdditionInfo(cursor.getString(2));
		// the stored update time is read but not kept
		cursor.getLong(3);
		return info;
	}

	/**
	 * readPushInfo never returns null, so every row is added unless a read throws; the catch
	 * clauses then stop the loop and the partial list is returned.
	 */
	public List<PushInfo> queryPushInfos(String where, String groupby, String orderby) {
		List<PushInfo> infos = new ArrayList<PushInfo>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM push_infos2";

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
						PushInfo info = readPushInfo(cursor);
						if (info != null) {
							infos.add(info);
						}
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

		return infos;
	}

	/**
	 * Counts by loading every row and asking the cursor for its size; returns 0 when the query
	 * fails.
	 */
	public int countPushInfos() {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		int count = 0;
		try {
			String query = "SELECT * FROM push_infos2";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				try {
					count = cursor.getCount();
				} finally {
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return count;
	}

	/**
	 * Returns how many rows had the given type, or -1 when the delete throws.
	 */
	public int deletePushInfos(String type) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			return db.delete("push_infos2", "type=?", new String[] { type });
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return -1;
	}

	/**
	 * Passing null as the where clause removes every row in push_infos2.
	 */
	public void clearPushInfos() {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("push_infos2", null, null);

		db.close();
	}

	/**
	 * The caller owns db, and updated_at_millis is stamped with the current epoch milliseconds.
	 * db.replace returns the row id, or -1 on failure.
	 */
	public long replacePushInfo(SQLiteDatabase db, String type, String id, String additionInfo) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("id", id);
		cv.put("addition_info", additionInfo);
		cv.put("updated_at_millis", System.currentTimeMillis());
		return db.replace("push_infos2", null, cv);
	}
	
	/**
	 * Has no catch, so an exception from replacePushInfo reaches the caller, but the finally block
	 * still closes the handle opened here.
	 */
	public long savePushInfo(String type, String id, String additionInfo) {
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			return replacePushInfo(db, type, id, additionInfo);
		} finally {
			db.close();
		}
	}
}
