package com.sina.wabei.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.wabei.db.DbHelper;

/**
 * A share the user made, kept in the app's database; ShareUtil counts them for its share limits.
 */
public class ShareRecord {
    private static final String TABLE = "share_record";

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

    private static SQLiteDatabase db() {
        return DbHelper.get();
    }
}
