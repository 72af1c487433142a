/*
 * Keeps regions in one SQLite table reached through a single shared helper, and answers lookups by
 * level and parent code. The parent column links the rows into a tree, each city pointing at a
 * province code and each county at a city code. replaceAll swaps in a whole new set in one step,
 * while the read methods take the database from openDatabase and fall back to an empty list or ""
 * when it is null. Cursors are closed in finally blocks, so a failed read does not leak them.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdelin.mobile.module.common.widget.wheel.model.District;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelDistrict;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The local region database ("address.db"): one table of regions, each with its code, name, the
 * code of the region it lies in and its level (1 province, 2 city, 3 county or district).
 * AddressFormatUtil.saveAddresses fills it from the server's region data.
 */
public class AddressDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "address.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE = "region";
    public static final String COL_CODE = "code";
    public static final String COL_NAME = "name";
    public static final String COL_PARENT = "parent_code";
    public static final String COL_LEVEL = "level";

    public static final int LEVEL_PROVINCE = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_AREA = 3;

    /**
     * One helper per process, built on the application context so no activity is held;
     * synchronized so two threads cannot create two.
     */
    private static AddressDbHelper instance;

    public static synchronized AddressDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AddressDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AddressDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The code is the primary key, so each region code appears once; the parent column links a
        // region to the one it lies in.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_CODE + " TEXT PRIMARY KEY, " + COL_NAME + " TEXT, "
                + COL_PARENT + " TEXT, " + COL_LEVEL + " INTEGER)");
        // Index for the parent-code lookups of getCities and getAreas.
        db.execSQL("CREATE INDEX idx_region_parent ON " + TABLE + " (" + COL_PARENT + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored region; the table stays empty until replaceAll is called
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The database, or null when it cannot be opened. */
    public SQLiteDatabase openDatabase() {
        // Open failures are logged and turned into null, which every reader below treats as no
        // data.
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            AppInitializer.logError("address db: " + e.getMessage());
            return null;
        }
    }

    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }

    /** Replaces every region with the given ones, in one transaction. */
    public void replaceAll(List<ContentValues> regions) {
        // Unlike openDatabase, this call lets an open failure propagate to the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first drops regions the new data no longer has; if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the old table
            // stays whole.
            db.delete(TABLE, null, null);
            for (ContentValues values : regions) {
                // A code listed twice keeps the later row's name, parent and level.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static ContentValues region(String code, String name, String parentCode, int level) {
        ContentValues values = new ContentValues();
        values.put(COL_CODE, code);
        values.put(COL_NAME, name);
        values.put(COL_PARENT, parentCode);
        values.put(COL_LEVEL, level);
        return values;
    }

    private static Cursor query(SQLiteDatabase db, String selection, String[] args) {
        // Every lookup reads column 0 as the code and column 1 as the name, ordered by code.
        return db.query(TABLE, new String[]{COL_CODE, COL_NAME}, selection, args, null, null, COL_CODE);
    }

    public List<WheelRegion> getProvinces(SQLiteDatabase db) {
        List<WheelRegion> list = new ArrayList<>();
        // A null database, as openDatabase returns on failure, gives an empty list.
        if (db == null) return list;
        Cursor c = query(db, COL_LEVEL + " = ?", new String[]{String.valueOf(LEVEL_PROVINCE)});
        try {
            while (c.moveToNext()) {
                // The code fills both of the first two constructor arguments.
                list.add(new WheelRegion(c.getString(0), c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<WheelRegion> queryProvinces(SQLiteDatabase db) {
        return getProvinces(db);
    }

    /** The cities of a province. */
    public List<District> getCities(SQLiteDatabase db, String provinceCode) {
        List<District> list = new ArrayList<>();
        if (db == null) return list;
        Cursor c = query(db, COL_PARENT + " = ? AND " + COL_LEVEL + " = ?",
                new String[]{provinceCode, String.valueOf(LEVEL_CITY)});
        try {
            while (c.moveToNext()) {
                list.add(new District(c.getString(0), c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<District> queryCities(SQLiteDatabase db, String provinceCode) {
        return getCities(db, provinceCode);
    }

    /** Every city of every province. */
    public List<District> getDistricts(SQLiteDatabase db) {
        List<District> list = new ArrayList<>();
        if (db == null) return list;
        // Filters on level only, so cities from all provinces come back in one list ordered by
        // code.
        Cursor c = query(db, COL_LEVEL + " = ?", new String[]{String.valueOf(LEVEL_CITY)});
        try {
            while (c.moveToNext()) {
                list.add(new District(c.getString(0), c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The counties and districts of a city. */
    public List<WheelDistrict> getAreas(SQLiteDatabase db, String cityCode) {
        List<WheelDistrict> list = new ArrayList<>();
        if (db == null) return list;
        // Example: getAreas(db, "A1") returns the level-3 rows whose parent_code is "A1"; a
        // level-2 row under the same parent is left out.
        Cursor c = query(db, COL_PARENT + " = ? AND " + COL_LEVEL + " = ?",
                new String[]{cityCode, String.valueOf(LEVEL_AREA)});
        try {
            while (c.moveToNext()) {
                list.add(new WheelDistrict(c.getString(0), c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<WheelDistrict> queryCounties(SQLiteDatabase db, String cityCode) {
        return getAreas(db, cityCode);
    }

    /** The name of the region with this code, or "" when there is none. */
    public static String getAreaName(SQLiteDatabase db, String code) {
        // The same empty result covers a null database or a null code.
        if (db == null || code == null) return "";
        Cursor c = db.query(TABLE, new String[]{COL_NAME}, COL_CODE + " = ?", new String[]{code}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }
}
