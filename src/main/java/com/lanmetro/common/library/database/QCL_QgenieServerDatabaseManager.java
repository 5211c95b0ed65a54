/*
 * Keeps a table of QgenieServer IDs, each stamped with the time it was last written, on top of the
 * base database class. onCreate and onOpen both run the same CREATE IF NOT EXISTS under the base
 * class's mDatabaseLock, so the table exists whenever the database is opened. Each write opens a
 * writable database, runs one statement and closes it. Reads return an open cursor ordered newest
 * first, which the caller must close.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_QgenieServerDatabaseManager extends QCL_SQLiteDatabaseManager {

    @Override
    public void onCreate(SQLiteDatabase database) {
        synchronized (mDatabaseLock) {
            database.execSQL("CREATE TABLE if not exists QgenieServer (" +
                    "_id INTEGER primary key autoincrement, " +
                    "QgenieServerID text not null, " +
                    "time_used DATETIME not null);");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        synchronized (mDatabaseLock) {
            database.execSQL("CREATE TABLE if not exists QgenieServer (" +
                    "_id INTEGER primary key autoincrement, " +
                    "QgenieServerID text not null, " +
                    "time_used DATETIME not null);");
        }
    }

    public QCL_QgenieServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("QgenieServer", null, null);
        db.close();
    }

    public void delete(String qgenie_server_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose QgenieServerID equals the argument, so duplicates all go at
        // once; no match changes nothing.
        db.delete("QgenieServer", "QgenieServerID=?", new String[]{qgenie_server_id});
        db.close();
    }

    public void insert(ContentValues contentValues) {
        // Writes the timestamp into the caller's ContentValues, so the object carries time_used
        // afterwards and any time_used the caller put there is overwritten.
        contentValues.put("time_used", getDateTimeNow());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("QgenieServer", null, contentValues);
        db.close();
    }

    public void update(ContentValues contentValues, String qgenie_server_id) {
        contentValues.put("time_used", getDateTimeNow());
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by QgenieServerID; when no row has that id nothing changes and no row
        // is inserted.
        db.update("QgenieServer", contentValues, "QgenieServerID=?", new String[]{qgenie_server_id});
        db.close();
    }

    public void update(ContentValues contentValues, String qgenie_server_id, boolean needToUpdateTimeUsed) {
        // Passing false leaves time_used as it is, so the row keeps its place in the time_used
        // DESC ordering.
        if (needToUpdateTimeUsed) {
            contentValues.put("time_used", getDateTimeNow());
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("QgenieServer", contentValues, "QgenieServerID=?", new String[]{qgenie_server_id});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    public Cursor query(String qgenie_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        // Null returns all rows. The database stays open because the returned cursor reads from
        // it.
        if (qgenie_server_id == null) {
            cursor = db.query("QgenieServer", null,
                    null, null, null, null, "time_used DESC");
        } else {
            cursor = db.query("QgenieServer", null,
                    "QgenieServerID=?", new String[]{qgenie_server_id}, null, null, "time_used DESC");
        }

        return cursor;
    }

    public int getQgenieServerDataCount() {
        // The count is 0 both for an empty table and when the query throws.
        int _numbers = 0;
        Cursor cursor = null;
        try {
            cursor = query(null);
            if (cursor != null) {
                _numbers = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _numbers;
    }

    private String getDateTimeNow() {
        // The fields are zero-padded and run from year down to second, so string order matches
        // time order, which the text sort "time_used DESC" relies on. The default time zone
        // applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeGetFormat = dateFormat.format(new Date());
        return timeGetFormat;
    }
}
