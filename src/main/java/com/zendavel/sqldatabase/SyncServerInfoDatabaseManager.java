/*
 * Keeps a local SQLite table, syncServerInfo, in which each row holds a group_uid and a time_used
 * timestamp, and exposes insert, update, delete and query operations over it. Every operation
 * opens the writable database for itself. Most of them catch any exception, log it and close the
 * helper rather than throwing. Queries hand back a live Cursor, or null when the query failed, and
 * the caller must close that Cursor.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.shareserverinfo.util.ServerInfoHelper;
import com.lanmetro.debugtools.DebugLog;

public class SyncServerInfoDatabaseManager extends SQLiteOpenHelperManager {
    public static final int DATABASEVERSION_SYNC_SERVER_INFO = 1;

    public static final String DATABASENAME_SYNC_SERVER_INFO = "sync_server_info_db";

    public SyncServerInfoDatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASENAME_SYNC_SERVER_INFO, factory, DATABASEVERSION_SYNC_SERVER_INFO);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // The create statement runs while holding the inherited mDatabaseLock, and "if not exists"
        // means a repeated call leaves an existing table untouched.
        synchronized (mDatabaseLock){
            db.execSQL("CREATE TABLE if not exists syncServerInfo (_id INTEGER primary key autoincrement, time_used DATETIME not null, group_uid text not null)");
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Any version change drops the table and recreates it empty, so every stored row is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + "syncServerInfo");
        onCreate(db);
    }

    /**
     * Unlike the other operations, this one has no try/catch, so any database exception reaches
     * the caller.
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("syncServerInfo", null, null);
    }

    /**
     * The row id returned by insert (or -1 on failure) is discarded, so callers cannot tell
     * whether a row was added.
     */
    public void insert(ContentValues content) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert("syncServerInfo", null, content);
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Updates every row whose group_uid matches; the id is passed as a bound argument, and zero
     * matches simply changes nothing.
     */
    public void update(ContentValues content, String groip_uid) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("syncServerInfo", content, "group_uid" + "=?", new String[] { groip_uid });

        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void update(ContentValues content, String groip_uid, boolean isView) {
        try {
            // When isView is true, the current time is written into the caller's own ContentValues
            // before the update, so the passed object is changed.
            if (isView) {
                content.put("time_used", ServerInfoHelper.getDateTimeNow());
            }
            SQLiteDatabase db = getWritableDatabase();
            db.update("syncServerInfo", content, "group_uid" + "=?", new String[] { groip_uid });

        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void delete(String serverGroupID) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("syncServerInfo", "group_uid" + "=?", new String[] {serverGroupID});
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }

    }

    /**
     * queryAll and query() both end up in query(null), which returns every row.
     */
    public Cursor queryAll() {
        Cursor ca = query();
        return ca;
    }

    public Cursor query() {
        Cursor ca = query(null);
        return ca;
    }

    public Cursor query(String serverGroupID) {
        Cursor ca = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A null id returns all rows in no set order; any other id returns only that group's
            // rows, newest time_used first.
            if(serverGroupID == null){
                ca = db.query("syncServerInfo", null, null, null, null, null, null);
            } else {
                ca = db.query("syncServerInfo", null, "group_uid" + "=?",
                        new String[]{serverGroupID}, null, null, "time_used" + " DESC");
            }
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
        return ca;
    }
}
