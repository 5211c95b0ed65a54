/*
 * Reads and writes QsyncServer rows, each holding a server id and the local time it was last used,
 * on top of the QCL_SQLiteDatabaseManager base. Each write call opens the writable database and
 * closes it again. insert and update stamp time_used themselves, so callers supply only the id
 * column. query returns an open cursor sorted newest first, which the caller must close;
 * getQsyncServerDataCount wraps it to count rows.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_QsyncServerDatabaseManager extends QCL_SQLiteDatabaseManager {
    private final static String TABLENAME_QSYNCSERVERTABLE = "QsyncServer";
    private final static String COLUMNNAME_ID = "_id";
    private final static String COLUMNNAME_QSYNCSERVERID = "QsyncServerID";
    private final static String COLUMNNAME_TIMEUSED = "time_used";
    /**
     * Same schema string as QCL_QsyncServerDatabase, so the two must be changed together.
     */
    private final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_QSYNCSERVERTABLE + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_QSYNCSERVERID + " text not null, " + COLUMNNAME_TIMEUSED + " DATETIME not null);";

    public QCL_QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QCL_QsyncServerDatabaseManager(Context context) {
        // The default-name constructor fixes the schema version at 5.
        super(context, getDefaultDatabaseName(context), null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Running the CREATE IF NOT EXISTS on every open recreates the table whenever it is
            // missing.
            db.execSQL(CREATE_TABLE_SQL);

        }
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_QSYNCSERVERTABLE, null, null);
        db.close();
    }

    /**
     * Removes every row with that id. The schema has no unique rule, so there may be more than one
     * such row.
     */
    public void delete(String QCID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_QSYNCSERVERTABLE, COLUMNNAME_QSYNCSERVERID + "=?", new String[]{QCID});
        db.close();
    }

    public void insert(ContentValues user) {
        String timeused = getDateTimeNow();
        // Writes into the caller's ContentValues and overwrites any time_used the caller set.
        user.put(COLUMNNAME_TIMEUSED, timeused);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLENAME_QSYNCSERVERTABLE, null, user);
        db.close();
    }

    /**
     * Always restamps time_used and updates every row that has the id.
     */
    public void update(ContentValues user, String qid) {
        String timeused = getDateTimeNow();
        user.put(COLUMNNAME_TIMEUSED, timeused);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME_QSYNCSERVERTABLE, user, COLUMNNAME_QSYNCSERVERID + "=?", new String[]{qid});
        db.close();
    }

    public void update(ContentValues user, String qid, boolean isSetNewTime) {
        // When isSetNewTime is false, time_used keeps its stored value unless the caller put one
        // in user.
        if (isSetNewTime) {
            user.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME_QSYNCSERVERTABLE, user, COLUMNNAME_QSYNCSERVERID + "=?", new String[]{qid});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * A null qid returns every row. The database stays open because the returned cursor reads from
     * it. Returns null if the query throws.
     */
    public Cursor query(String qid) {

        SQLiteDatabase db = getReadableDatabase();
        try {
            if (qid == null) {
                return db.query(TABLENAME_QSYNCSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            }
            return db.query(TABLENAME_QSYNCSERVERTABLE, null, COLUMNNAME_QSYNCSERVERID + "=?", new String[]{qid}, null, null, COLUMNNAME_TIMEUSED + " DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Returns 0 when the query yields null or throws.
     */
    public int getQsyncServerDataCount() {
        Cursor mCursor = null;
        int result = 0;
        try {
            mCursor = query(null);
            if (mCursor != null) {
                result = mCursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    private String getDateTimeNow() {
        // The zero-padded pattern puts the largest unit first, so the strings sort as text in time
        // order, which the time_used DESC ordering relies on. For example, "09:59:59" sorts before
        // "10:00:00". The time comes from the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    }
}
