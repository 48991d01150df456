/*
 * Opens one SQLite helper for the current application context and writes channel rows into it.
 * get() reuses the cached helper until App's context changes, closing the old one before building
 * a new one. bindInsert writes a batch in one transaction, optionally wiping the table first. The
 * async overload runs the producer and the insert on one background thread, then hands the list
 * back through MainThread.
 */
package com.sina.wabei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.wabei.App;
import com.sina.wabei.model.ChannelItem;
import com.sina.wabei.util.MainThread;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.functions.Action1;
import rx.functions.Func0;

/** The app's SQLite database; it holds the news channels and the user's shares (ShareRecord). */
public class DbHelper extends SQLiteOpenHelper {
    public static final String CHANNEL = "channel";
    /**
     * A single thread runs the async jobs in submission order; as a daemon it does not keep the
     * process alive.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DbHelper");
        t.setDaemon(true);
        return t;
    });
    private static DbHelper helper;
    private final Context context;

    private DbHelper(Context context) {
        // Version 1: raising it makes onUpgrade drop both tables and recreate them empty.
        super(context, "wabei.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY, name TEXT, sort INTEGER, is_use INTEGER)");
        db.execSQL("CREATE TABLE share_record (user INTEGER, article TEXT, platform INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS channel");
        db.execSQL("DROP TABLE IF EXISTS share_record");
        onCreate(db);
    }

    /** The database of the running application. */
    public static synchronized SQLiteDatabase get() {
        // The contexts are compared by identity, so any different context from App replaces the
        // cached helper.
        if (helper == null || helper.context != App.getContext()) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(App.getContext());
        }
        return helper.getWritableDatabase();
    }

    /** Stores the channels, each replacing the stored one of the same id. */
    public static void bindInsert(ArrayList<ChannelItem> items) {
        bindInsert(false, items);
    }

    /** Stores the channels; with clear, they replace all stored ones. */
    public static synchronized void bindInsert(boolean clear, ArrayList<ChannelItem> items) {
        // Null items store nothing, but an empty list with clear still empties the table.
        if (items == null) {
            return;
        }
        SQLiteDatabase db = get();
        // The delete and all inserts land together or not at all: if an insert throws,
        // endTransaction runs without setTransactionSuccessful and rolls them back.
        db.beginTransaction();
        try {
            if (clear) {
                db.delete(CHANNEL, null, null);
            }
            for (ChannelItem item : items) {
                ContentValues v = new ContentValues();
                v.put("id", item.id);
                v.put("name", item.name);
                v.put("sort", item.sort);
                v.put("is_use", item.is_use);
                // CONFLICT_REPLACE keys on the id primary key, so when items holds a duplicate id
                // the last one is kept.
                db.insertWithOnConflict(CHANNEL, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Makes the channels and stores them off the main thread, then hands them to done on it. */
    public static void bindInsert(Func0<ArrayList<ChannelItem>> producer, Action1<ArrayList<ChannelItem>> done) {
        WORKER.execute(() -> {
            ArrayList<ChannelItem> items = producer.call();
            bindInsert(items);
            // done gets the same list the worker stored, on the main thread; if producer throws,
            // neither the insert nor done runs.
            MainThread.run(() -> done.call(items));
        });
    }
}
