/*
 * Caches shops linked to push messages in the push_ad_shops table, each with a distance and the
 * time it was last written. queryShops reads rows through a raw SELECT * built from caller clauses
 * and returns them as Bundles. replaceShop writes one row on a database handle that the caller
 * opened and must close.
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

public class PushAdShopDao {
	private Context context = null;
	public PushAdShopDao(Context context) {
		this.context = context;
	}

	/**
	 * Any read failure yields null, which queryShops skips; columns are read by position as
	 * shop_id, push_id, distance and updated_time.
	 */
	private Bundle readShopBundle(Cursor cursor) {
		try{
			Bundle bundle = new Bundle();
			int index = 0;
			bundle.putString("shop_id", cursor.getString(index++));
			bundle.putString("push_id", cursor.getString(index++));
			bundle.putDouble("distance", cursor.getDouble(index++));
			bundle.putLong("updated_time", cursor.getLong(index++));
			return bundle;

		} catch (Exception e) {
		}

		return null;
	}

	public List<Bundle> queryShops(String where, String groupby, String orderby) {
		List<Bundle> shops = new ArrayList<Bundle>();

		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();

		String query = "SELECT * FROM push_ad_shops";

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
						Bundle shop = readShopBundle(cursor);
						if (shop != null) {
							shops.add(shop);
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

		return shops;
	}

	/**
	 * updated_time is always set to the current epoch milliseconds at write time, so callers
	 * cannot choose it. The db handle is neither opened nor closed here, and the return is
	 * db.replace's row id or -1.
	 */
	public long replaceShop(SQLiteDatabase db, String shopId, String pushId, double distance) {
		ContentValues cv = new ContentValues();
		cv.put("shop_id", shopId);
		cv.put("push_id", pushId);
		cv.put("distance", distance);
		cv.put("updated_time", System.currentTimeMillis());

		return db.replace("push_ad_shops", null, cv);
	}
}
