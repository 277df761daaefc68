/*
 * Creates the app's SQLite schema and moves data out of a legacy database file. The helper opens
 * zennera.db, and onCreate builds every table that the DAOs in this package read by column
 * position. migrateLegacyDatabase runs on a Bolts background executor. It opens ssamfi2.db from
 * the same databases directory and calls the six table copiers in order, all inside one
 * transaction on the new database. Each copier catches its own SQLiteException, so a table missing
 * from the legacy file is skipped and the copiers after it still run.
 */
package com.zennera.ssamfi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens "zennera.db" at schema version 1. onCreate runs only when the file is first created, and
 * onUpgrade is never called until this number is raised.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "zennera.db", null, 1);
    }

    /**
     * Joins the app's data directory with "databases", the directory SQLiteOpenHelper normally
     * uses. As a result the legacy file is looked for next to zennera.db.
     */
    public static String getDatabasesDir(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "databases";
    }

    public static String getDatabasePath(Context context, String databaseName) {
        return getDatabasesDir(context) + File.separator + databaseName;
    }

    /**
     * Only checks that the file exists. It neither opens the file nor looks at its tables.
     */
    public static boolean hasLegacyDatabase(Context context) {
        File file = new File(getDatabasePath(context, "ssamfi2.db"));
        return file.exists() ? true : false;
    }

    // Copies the tables of the legacy ssamfi2.db into the current database, then deletes the legacy file.
    public static bolts.Task<Void> migrateLegacyDatabase(final Context context) {
        // forResult(null) is already complete, so the continuation is scheduled at once, on
        // BACKGROUND_EXECUTOR instead of the caller's thread. An exception thrown inside then, for
        // example from openDatabase on an unreadable file, leaves the returned task faulted.
        return bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Object> objectTask) throws Exception {
                File legacyFile = new File(getDatabasePath(context, "ssamfi2.db"));
                if(legacyFile.exists()) {
                    boolean migrated = false;
                    SQLiteDatabase legacyDatabase = SQLiteDatabase.openDatabase(getDatabasePath(context, "ssamfi2.db"), null, SQLiteDatabase.OPEN_READWRITE);
                    if(legacyDatabase != null) {
                        DatabaseHelper helper = new DatabaseHelper(context);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        if(db != null) {
                            // One transaction covers all six copies, so either every change
                            // commits or endTransaction rolls all of them back. The copiers
                            // swallow SQLiteException themselves, so that kind of error still lets
                            // the tables already copied commit. Only other exceptions reach the
                            // catch below, and they leave migrated false.
                            db.beginTransaction();
                            try {
                                migrateAppConfig(context, legacyDatabase, db);
                                migrateDailyDataUsages(context, legacyDatabase, db);
                                migrateDataUsageLogs(context, legacyDatabase, db);
                                migrateMonthlyDataUsages(context, legacyDatabase, db);
                                migrateNetStatsDataUsage(context, legacyDatabase, db);
                                migrateTrafficStatsDataUsage(context, legacyDatabase, db);

                                db.setTransactionSuccessful();
                                migrated = true;
                            } catch (Exception ignore) {

                            } finally {
                                // endTransaction commits only if setTransactionSuccessful ran, and
                                // it has to come before close.
                                db.endTransaction();
                                db.close();
                            }
                        }

                        // The legacy handle is closed whether or not the copy succeeded.
                        legacyDatabase.close();
                    }

                    // Runs only when the copy was marked successful, so a rolled-back copy keeps
                    // the legacy file.
                    if(migrated) {
                        legacyFile.delete();
                    }
                }

                return null;
            }
        }, bolts.Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Reads type and content from positions 0 and 1. replace keys on the type primary key, so a
     * legacy entry overwrites any entry with the same type already in the new database.
     */
    protected static void migrateAppConfig(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM app_config ORDER BY type ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("type", cursor.getInt(0));
                        values.put("content", cursor.getString(1));

                        newDatabase.replace("app_config", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * Column 0, the legacy id, is left out, so AUTOINCREMENT gives each row a new id after any
     * rows already present. ORDER BY id keeps the legacy order: for example, legacy ids 5 and 9
     * arrive as the next two free ids, in that order. The values are copied column for column with
     * no change of meaning.
     */
    protected static void migrateDailyDataUsages(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM daily_data_usages ORDER BY id ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("mobile_usage", cursor.getLong(1));
                        values.put("wifi_usage", cursor.getLong(2));
                        values.put("updated_at", cursor.getString(3));
                        values.put("created_at", cursor.getString(4));

                        newDatabase.insert("daily_data_usages", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * As with the daily usages, legacy ids are dropped and new ones are assigned. network_type is
     * copied as the raw integer, so it keeps its meaning only if the legacy file used the same
     * NetworkType ordinals.
     */
    protected static void migrateDataUsageLogs(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM data_usage_logs ORDER BY id ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("network_type", cursor.getInt(1));
                        values.put("ssid", cursor.getString(2));
                        values.put("bssid", cursor.getString(3));
                        values.put("usage", cursor.getLong(4));
                        values.put("updated_at", cursor.getString(5));
                        values.put("created_at", cursor.getString(6));

                        newDatabase.insert("data_usage_logs", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * Legacy ids are kept. insert returns -1 on a conflict instead of throwing, so a legacy row
     * whose id already exists in the new table is skipped and the existing row stays. A legacy row
     * with a NULL month breaks the NOT NULL rule and is skipped the same way.
     */
    protected static void migrateMonthlyDataUsages(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM monthly_data_usages ORDER BY id ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("id", cursor.getInt(0));
                        values.put("month", cursor.getString(1));
                        values.put("mobile_usage", cursor.getLong(2));
                        values.put("wifi_usage", cursor.getLong(3));

                        newDatabase.insert("monthly_data_usages", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * Same shape as the daily copy: the id is dropped and the four value columns are copied by
     * position.
     */
    protected static void migrateNetStatsDataUsage(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM net_stats_data_usage ORDER BY id ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("mobile_usage", cursor.getLong(1));
                        values.put("wifi_usage", cursor.getLong(2));
                        values.put("updated_at", cursor.getString(3));
                        values.put("created_at", cursor.getString(4));

                        newDatabase.insert("net_stats_data_usage", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * Keeps the legacy ids and uses replace, so when an id is shared the legacy row wins, the
     * opposite of the monthly copy. updated_at is read as a long because this table stores it as
     * INTEGER.
     */
    protected static void migrateTrafficStatsDataUsage(Context context, SQLiteDatabase legacyDatabase, SQLiteDatabase newDatabase) {
        try {
            Cursor cursor = legacyDatabase.rawQuery("SELECT * FROM traffic_stats_data_usage ORDER BY id ASC", null);
            if(cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("id", cursor.getInt(0));
                        values.put("mobile_usage", cursor.getLong(1));
                        values.put("wifi_usage", cursor.getLong(2));
                        values.put("updated_at", cursor.getLong(3));

                        newDatabase.replace("traffic_stats_data_usage", null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {

        }
    }

    /**
     * IF NOT EXISTS lets each statement run against a file that already has some of the tables.
     * The column order of daily_data_usages, data_usage_logs and monthly_data_usages is read by
     * position in the DAOs and in the migrate methods. Adding or reordering a column in those
     * tables therefore means updating those readers too.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_config (type INTEGER, content TEXT, PRIMARY KEY (type) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS scan_results (idx INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, rssi INTEGER DEFAULT -200, capabilities TEXT, wifi_type INTEGER DEFAULT 0, wifi_status INTEGER DEFAULT 0, created_time INTEGER DEFAULT 0 ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS publicwifi_formats (id TEXT, status INTEGER DEFAULT 2, content TEXT, updated_date TEXT, PRIMARY KEY (id) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS add_networks (idx INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, wifi_type INTEGER DEFAULT 0, wifi_auth_type INTEGER DEFAULT 0, usage_count INTEGER DEFAULT 0, updated_time INTEGER DEFAULT 0, created_time INTEGER DEFAULT 0 ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS wifi_logs (idx INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT DEFAULT '' ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_logs (idx INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT DEFAULT '' ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS daily_data_usages (id INTEGER PRIMARY KEY AUTOINCREMENT, mobile_usage INTEGER, wifi_usage INTEGER, updated_at TEXT, created_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS data_usage_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, network_type INTEGER, ssid TEXT, bssid TEXT, usage INTEGER, updated_at TEXT, created_at TEXT )");
        // This table has no AUTOINCREMENT, so id comes from the caller, and both
        // MonthlyDataUsageDao and the legacy copy write it explicitly.
        db.execSQL("CREATE TABLE IF NOT EXISTS monthly_data_usages (id INTEGER PRIMARY KEY, month TEXT NOT NULL, mobile_usage INTEGER DEFAULT 0, wifi_usage INTEGER DEFAULT 0) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS net_stats_data_usage (id INTEGER PRIMARY KEY AUTOINCREMENT, mobile_usage BIGINT, wifi_usage BIGINT, updated_at TEXT, created_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS traffic_stats_data_usage (id INTEGER PRIMARY KEY, mobile_usage INTEGER DEFAULT 0, wifi_usage INTEGER DEFAULT 0, updated_at INTEGER DEFAULT 0 )");

        db.execSQL("CREATE TABLE IF NOT EXISTS push_infos2 (type TEXT, id TEXT, addition_info TEXT, updated_at_millis INTEGER DEFAULT 0, PRIMARY KEY (type) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS push_ad_shops (shop_id TEXT, push_id TEXT, distance REAL DEFAULT 0, updated_time INTEGER DEFAULT 0, PRIMARY KEY (shop_id) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_shops (shop_id TEXT, shop_name TEXT, shop_lat REAL DEFAULT 0, shop_lng REAL DEFAULT 0, shop_lat_sin REAL DEFAULT 0, shop_lng_sin REAL DEFAULT 0, shop_lat_cos REAL DEFAULT 0, shop_lng_cos REAL DEFAULT 0, push_start_time INTEGER DEFAULT 0, push_end_time INTEGER DEFAULT 0, push_title1 TEXT, push_title2 TEXT, push_message1 TEXT, push_message2 TEXT, push_image TEXT, push_day TEXT, updated_time INTEGER DEFAULT 0, PRIMARY KEY (shop_id) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS telecom_wifis (idx INTEGER, ssid TEXT, operator TEXT, status INTEGER NOT NULL DEFAULT 0, updated_date TEXT, PRIMARY KEY (idx) )");
    }

    /**
     * Empty, so after a version raise, existing files would keep their old tables unchanged, and
     * onCreate does not run for them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
