/*
 * Reads and writes the MonitorFolderServer table on top of QCL_SQLiteDatabaseManager, using the
 * table and column names from QCL_MonitorFolderServerDatabase. insert and the two-argument update
 * always stamp time_used with the current local time; the three-argument update does so only when
 * asked. Every query orders by time_used descending, so results come back most recently written
 * first. Each write method opens a writable database, runs one statement and closes it. query
 * returns an open Cursor that the caller must close, as getMonitorFolderServerDataCount does.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_MonitorFolderServerDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_MonitorFolderServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation runs under the inherited mDatabaseLock. onOpen repeats it, so a database
        // that already exists without this table gains it when it is opened.
        synchronized (mDatabaseLock) {
            db.execSQL(QCL_MonitorFolderServerDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(QCL_MonitorFolderServerDatabase.CREATE_TABLE_SQL);
        }
    }

    //刪除MonitorFolderServerID關聯全部資料
    public void deleteAll() {
        // A null where clause removes every row in the table.
        SQLiteDatabase database = getWritableDatabase();

        database.delete(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE,
                null,
                null);

        database.close();
    }

    //刪除MonitorFolderServerID關聯特定資料
    public void delete(String monitorfolderserverId) {
        SQLiteDatabase database = getWritableDatabase();

        // Removes every row whose MonitorFolderServerID equals the argument; there can be several
        // because the column has no UNIQUE constraint.
        String whereClause = QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID + "=?";
        database.delete(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE,
                whereClause,
                new String[]{monitorfolderserverId});

        database.close();
    }


    //插入MonitorFolderServerID關聯新資料
    public void insert(ContentValues contentValues) {
        // The caller's ContentValues is changed in place: time_used is overwritten with the
        // current time, which also meets the column's not null rule.
        contentValues.put(QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());

        SQLiteDatabase database = getWritableDatabase();

        database.insert(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE, null, contentValues);

        database.close();
    }

    //更新MonitorFolderServerID關聯特定資料
    public void update(ContentValues contentValues, String monitorfolderserverId) {
        // Same in-place stamp as insert, so an updated row moves to the top of query order.
        contentValues.put(QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());

        SQLiteDatabase database = getWritableDatabase();

        String whereClause = QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID + "=?";
        database.update(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE,
                contentValues,
                whereClause,
                new String[]{monitorfolderserverId});

        database.close();
    }

    //更新MonitorFolderServerID關聯特定資料
    public void update(ContentValues contentValues, String monitorfolderserverId, boolean updateTimeUsed) {
        // With updateTimeUsed false, the row keeps its old time_used and its place in query order.
        if (updateTimeUsed) {
            contentValues.put(QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }

        SQLiteDatabase database = getWritableDatabase();

        String whereClause = QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID + "=?";
        database.update(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE,
                contentValues,
                whereClause,
                new String[]{monitorfolderserverId});

        database.close();
    }

    //查詢MonitorFolderServerID關聯全部資料
    public Cursor query() {
        return query(null);
    }

    //查詢MonitorFolderServerID關聯特定或全部資料
    public Cursor query(String monitorfolderserverId) {
        // The database is left open because the returned Cursor reads from it; the caller closes
        // the Cursor.
        SQLiteDatabase database = getReadableDatabase();
        // null selects every row; any other value filters on MonitorFolderServerID. Both cases
        // return newest first.
        if (monitorfolderserverId == null) {
            return database.query(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE, null, null, null, null, null,
                    QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            String whereClause = QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID + "=?";
            return database.query(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE, null, whereClause, new String[]{monitorfolderserverId}, null, null,
                    QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
        }
    }

    //查詢Table內有幾筆資料
    public int getMonitorFolderServerDataCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            // Counts by loading the whole row set; a null cursor or an exception gives 0, and the
            // finally closes the cursor in every case.
            cursor = query(null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Produces fixed-width, zero-padded local time text ordered from year down to second, so
     * sorting these strings as text matches time order, which the DESC queries rely on. A new
     * formatter on each call means no SimpleDateFormat instance is shared between threads.
     */
    private String getDateTimeNow() {
        /*MySQL DATETIME 型別的日期資料格式是這樣的: YYYY-MM-DD HH:MM:SS */
        // 格式化字串
        SimpleDateFormat f = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // 回傳格式化後的字串
        return f.format(new Date());

    }
}
