package com.sina.wabei.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.wabei.App;

/**
 * A share the user made, kept in the app's database; util.bo counts them for its share limits.
 */
public class ShareRecord {
    private static final String TABLE = "share_record";
    private static Db db;
    private static Context dbContext;

    private final Long userId;
    private final String id;
    private final int platform;

    public ShareRecord(Long userId, String id, int platform) {
        this.userId = userId;
        this.id = id;
        this.platform = platform;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("user", userId);
        values.put("article", id);
        values.put("platform", platform);
        values.put("time", System.currentTimeMillis());
        db().insert(TABLE, null, values);
    }

    /** The number (or with select "MAX(time)" the latest time, 0 if none) of the records where holds. */
    public static long query(String select, String where, String... args) {
        try (Cursor c = db().rawQuery("SELECT " + select + " FROM " + TABLE + " WHERE " + where, args)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public static void clear() {
        db().delete(TABLE, null, null);
    }

    private static synchronized SQLiteDatabase db() {
        if (db == null || dbContext != App.a()) {
            db = new Db();
            dbContext = App.a();
        }
        return db.getWritableDatabase();
    }

    /** The app's database; each table is made on first use. */
    private static class Db extends SQLiteOpenHelper {
        Db() {
            super(App.a(), "wabei.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onOpen(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (user INTEGER, article TEXT, platform INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onOpen(db);
        }
    }
}
