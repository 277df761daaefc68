package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WifiNetworkDao {

    private Context context = null;

    /**
     * 기본 생성자
     *
     * @param context
     */
    public WifiNetworkDao(Context context) {
        super();
        this.context = context;
    }

    /**
     * 와이파이 네트워크 커서의 현재 정보를 객체화하는 메소드
     *
     * @param cursor
     *            쿼리 결과를 리턴하는 커서
     * @return 와이파이 네트워크 정보
     */
    private Bundle toNetworkBundle(Cursor cursor) {
        // Reads by position, so the add_networks column order must match: idx, ssid, bssid,
        // wifi_type, wifi_auth_type, usage_count, updated_time, created_time.
        try {
            Bundle result = new Bundle();
            result.putInt("idx", cursor.getInt(0));
            result.putString("ssid", cursor.getString(1));
            result.putString("bssid", cursor.getString(2));
            result.putInt("wifi_type", cursor.getInt(3));
            result.putInt("wifi_auth_type", cursor.getInt(4));
            result.putInt("usage_count", cursor.getInt(5));
            result.putLong("updated_time", cursor.getLong(6));
            result.putLong("created_time", cursor.getLong(7));
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 와이파이 네트워크를 데이터베이스에 입력하는 메소드 (타임스탬프는 현재 시간임)
     *
     * @param ssid
     *            와이파이 SSID
     * @param bssid
     *            와이파이 BSSID
     * @param wifiType
     *            WifiType 와이파이 타입
     * @param wifiAuthType
     *            WifiAuthType 와이파이 암호화 타입
     * @return
     *         성공시 0 또는 양수,
     *         실패시 -1
     */
    public long insertNetwork(String ssid, String bssid, int wifiType, int wifiAuthType) {
        // One timestamp fills both updated_time and created_time, so a new row has equal times and
        // usage_count 0. Returns the row id, or -1 on failure.
        SQLiteDatabase dbw = new DatabaseHelper(context).getWritableDatabase();
        try {
            long now = System.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("ssid", ssid);
            cv.put("bssid", bssid);
            cv.put("bssid", bssid);
            cv.put("wifi_type", wifiType);
            cv.put("wifi_auth_type", wifiAuthType);
            cv.put("usage_count", 0);
            cv.put("updated_time", now);
            cv.put("created_time", now);
            return dbw.insert("add_networks", null, cv);
        }
        catch (Exception e) {
            // pass
        }
        finally {
            dbw.close();
        }
        return -1;
    }

    /**
     * 조건에 부합하는 와이파이 네트워크 정보 1개를 찾는 메소드
     *
     * @param ssid
     *            와이파이 SSID
     * @param wifiType
     *            WifiType 와이파이 타입
     * @param wifiAuthType
     *            WifiAuthType 와이파이 암호화 타입
     * @return 와이파이 네트워크 정보
     */
    public android.os.Bundle findNetwork(String ssid, int wifiType, int wifiAuthType) {
        // SSID 는 작은따옴표를 이스케이프한 문자열 리터럴로 넣음
        List<Bundle> result = queryNetworks("WHERE ssid='" + String.valueOf(ssid).replace("'", "''") + "' AND wifi_type=" + wifiType
                + " AND wifi_auth_type=" + wifiAuthType, null, null);
        // Only the first matching row is returned. Without an ORDER BY, which one comes first is
        // not fixed. For example, an ssid of O'Neil is sent as 'O''Neil'.
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * 쿼리 조건에 부합하는 와이파이 네트워크 정보들을 리턴하는 메소드
     * 
     * @param where
     * @param orderBy
     * @param limit
     * @return
     */
    public List<Bundle> queryNetworks(String where, String orderBy, String limit) {
        // Clauses are appended verbatim after a space and must include their keywords. An SQLite
        // error yields an empty or partial list.
        List<Bundle> result = new ArrayList<Bundle>();
        SQLiteDatabase dbr = new DatabaseHelper(context).getReadableDatabase();
        String query = "SELECT * FROM add_networks";
        if (where != null) {
            query += " " + where;
        }
        if (orderBy != null) {
            query += " " + orderBy;
        }
        if (limit != null) {
            query += " " + limit;
        }
        try {
            Cursor cursor = dbr.rawQuery(query, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Bundle item = toNetworkBundle(cursor);
                        if (item != null) {
                            result.add(item);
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
        return result;
    }

    /**
     * ID 에 해당하는 와이파이 네트워크 정보 1개를 삭제하는 메소드
     *
     * @param id
     *            삭제할 와이파이 네트워크 ID
     * @return
     *         삭제한 갯수(1)를 리턴함,
     *         실패시 -1
     */
    public int deleteNetwork(int id) {
        // Returns rows removed, 0 when no idx matched, or -1 on exception.
        SQLiteDatabase dbw = new DatabaseHelper(context).getWritableDatabase();
        try {
            return dbw.delete("add_networks", "idx=?", new String[] { String.valueOf(id) });
        }
        catch (Exception e) {
        }
        finally {
            dbw.close();
        }
        return -1;
    }

    /**
     * 사용 횟수를 1 단위로 증가시키는 메소드
     * 
     * @param ssid
     * @param wifiType
     */
    public void incrementUsage(String ssid, int wifiType) {
        // The timestamp is fixed when the string is built. Auth type is not matched, so every row
        // with this ssid and type is incremented. Failures are silent.
        String query = "UPDATE add_networks SET usage_count = usage_count + 1, updated_time="
                + System.currentTimeMillis() + " WHERE ssid = ? AND wifi_type = " + wifiType;
        SQLiteDatabase dbw = new DatabaseHelper(context).getWritableDatabase();
        try {
            // String.valueOf turns a null ssid into the text "null", which then matches only that
            // literal SSID.
            dbw.execSQL(query, new Object[] { String.valueOf(ssid) });
        }
        catch (Exception e) {
        }
        finally {
            dbw.close();
        }
    }

}
