/*
 * Reads and writes shop rows in the ad_shops table, turning each row into a Bundle keyed by column
 * name. Queries open and close their own database. deleteShop and replaceShop instead work on a
 * database the caller passes in and leave it open, so the caller controls closing it and any
 * transaction around several writes. queryShops only builds the SQL text; queryShopsRaw runs it
 * and converts the rows.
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

public class AdShopDao {
    
    private Context context = null;
    
    public AdShopDao(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * The first 17 values are read by position 0 to 16, so the query must return the table's
     * columns in that order. Any failure there returns null, and the row is dropped.
     */
    private Bundle toShopBundle(Cursor cursor) {
        try {
            Bundle result = new Bundle();
            result.putString("shop_id", cursor.getString(0));
            result.putString("shop_name", cursor.getString(1));
            result.putDouble("shop_lat", cursor.getDouble(2));
            result.putDouble("shop_lng", cursor.getDouble(3));
            result.putDouble("shop_lat_sin", cursor.getDouble(4));
            result.putDouble("shop_lng_sin", cursor.getDouble(5));
            result.putDouble("shop_lat_cos", cursor.getDouble(6));
            result.putDouble("shop_lng_cos", cursor.getDouble(7));
            result.putLong("push_start_time", cursor.getLong(8));
            result.putLong("push_end_time", cursor.getLong(9));
            result.putString("push_title1", cursor.getString(10));
            result.putString("push_title2", cursor.getString(11));
            result.putString("push_message1", cursor.getString(12));
            result.putString("push_message2", cursor.getString(13));
            result.putString("push_image", cursor.getString(14));
            result.putString("push_day", cursor.getString(15));
            result.putLong("updated_time", cursor.getLong(16));
            try {
                // partial_distance is looked up by name because only some queries return it. It is
                // added only when the result has that column, and a failed read is ignored so the
                // row is still kept.
                int column = cursor.getColumnIndex("partial_distance");
                if (column != -1) {
                    result.putDouble("partial_distance", cursor.getDouble(column));
                }
            }
            catch (Exception e) {}
            return result;
        }
        catch (Exception e) {
        }
        return null;
    }
    
    public List<Bundle> queryShopsRaw(String query) {
        List<Bundle> result = new ArrayList<Bundle>();
        // A null or empty query returns an empty list without opening the database.
        if(query != null && !query.isEmpty()) {
            SQLiteDatabase dbr = new DatabaseHelper(context).getReadableDatabase();
            try {
                Cursor cursor = dbr.rawQuery(query, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            // This per-row try lets one bad row be skipped without ending the
                            // loop.
                            try {
                                Bundle item = toShopBundle(cursor);
                                if (item != null) {
                                    result.add(item);
                                }
                            }
                            catch (Exception e) {
                                // PASS
                            }
                        }
                    }
                    finally {
                        cursor.close();
                    }
                }
            }
            catch (SQLiteException e) {
                e.printStackTrace();
            }
            finally {
                dbr.close();
            }
        }
        return result;
    }
    
    /**
     * Fragments are joined with single spaces in the order where, groupBy, orderBy, so each must
     * include its own keyword. For example, where "WHERE push_day='1'" and orderBy "ORDER BY
     * updated_time" give SELECT * FROM ad_shops WHERE push_day='1' ORDER BY updated_time.
     */
    public List<Bundle> queryShops(String where, String groupBy, String orderBy) {
        String query = "SELECT * FROM ad_shops";
        if(where != null) {
            query += " " + where;
        }
        if(groupBy != null) {
            query += " " + groupBy;
        }
        if(orderBy != null) {
            query += " " + orderBy;
        }
        return queryShopsRaw(query);
    }

    /**
     * Binds shopId as an argument and returns the number of rows removed. The caller owns dbw and
     * must close it.
     */
    public int deleteShop(SQLiteDatabase dbw, String shopId) {
        return dbw.delete("ad_shops", "shop_id=?", new String[] { shopId });
    }
    
    /**
     * The sine and cosine values are stored exactly as passed; none are computed here. The caller
     * owns dbw, which is not closed here.
     */
    public long replaceShop(SQLiteDatabase dbw, String shopId, String shopName, double shopLat, double shopLng, double shopLatSin, double shopLngSin, double shopLatCos, double shopLngCos, long pushStartTime, long pushEndTime, String pushTitle1, String pushTitle2, String pushMessage1, String pushMessage2, String pushImage, String pushDay, long updatedTime) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("shop_id", shopId);
            cv.put("shop_name", shopName);
            cv.put("shop_lat", shopLat);
            cv.put("shop_lng", shopLng);
            cv.put("shop_lat_sin", shopLatSin);
            cv.put("shop_lng_sin", shopLngSin);
            cv.put("shop_lat_cos", shopLatCos);
            cv.put("shop_lng_cos", shopLngCos);
            cv.put("push_start_time", pushStartTime);
            cv.put("push_end_time", pushEndTime);
            cv.put("push_title1", pushTitle1);
            cv.put("push_title2", pushTitle2);
            cv.put("push_message1", pushMessage1);
            cv.put("push_message2", pushMessage2);
            cv.put("push_image", pushImage);
            cv.put("push_day", pushDay);
            cv.put("updated_time", updatedTime);
            // SQLite replace deletes any row that conflicts with the new one on a unique
            // constraint, then inserts. Returns the new row id, or -1 on failure, including when
            // an exception is caught.
            return dbw.replace("ad_shops", null, cv);
        }
        catch (Exception e) {
        }
        return -1;
    }
}
