/*
 * Gives app code access to the cloud device table. Writes open a writable database, change rows
 * keyed by qid or mac0, and close it again. Reads return cursors ordered by time_used, newest
 * first. insert, updateByMac0 and the update calls other than the isFavorite-false case stamp
 * time_used with the current local time, so the row just touched moves to the top of query
 * results. The table is created on both create and open, and cursors from query must be closed by
 * the caller, while both getCount methods close their own.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_CloudDeviceListDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_CloudDeviceListDatabaseManager(final Context _context, final String _name, final SQLiteDatabase.CursorFactory _factory, final int _version) {
        super(_context, _name, _factory, _version);
    }

    @Override
    public void onCreate(final SQLiteDatabase _db) {
        // Synchronized on the lock inherited from the superclass; the if-not-exists clause makes
        // this a no-op when the table is already there.
        synchronized (mDatabaseLock) {
            _db.execSQL(QCL_CloudDeviceListDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Running the same statement on every open restores the table whenever it is missing,
            // for example after beforeUpgradeVersion dropped it.
            db.execSQL(QCL_CloudDeviceListDatabase.CREATE_TABLE_SQL);
        }
    }

    public void deleteAll() {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.delete(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, null, null);
        // Each write closes the database right after its single statement, so the next call opens
        // it again.
        db.close();
    }

    /**
     * Removes every row with this qid; when no row matches, nothing is deleted and no error is
     * raised.
     */
    public void delete(final String qid) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_QID + "=?";
        final String[] whereArgs = {
                qid
        };
        db.delete(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, whereClause, whereArgs);
        db.close();
    }

    public void insert(final ContentValues newValues) {
        // Adds time_used to the caller's own ContentValues object, which still holds it after the
        // call. The other NOT NULL columns must already be in it for the insert to succeed.
        newValues.put(QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        final SQLiteDatabase db = this.getWritableDatabase();
        db.insert(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, null, newValues);
        db.close();
    }

    public void update(final ContentValues newValues, final String qid) {
        newValues.put(QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        final SQLiteDatabase db = this.getWritableDatabase();
        final String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_QID + "=?";
        final String[] whereArgs = {
                qid
        };
        db.update(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, newValues, whereClause, whereArgs);
        db.close();
    }

    /**
     * Behaves like update(newValues, qid) when isFavorite is true. When it is false, time_used is
     * left unchanged, so the row keeps its place in the newest-first order.
     */
    public void update(final ContentValues newValues, final String qid, boolean isFavorite) {
        if (isFavorite) {
            //we are using isFavorite to mark if we need to update the timestamp
            newValues.put(QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        final SQLiteDatabase db = this.getWritableDatabase();
        final String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_QID + "=?";
        final String[] whereArgs = {
                qid
        };
        db.update(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, newValues, whereClause, whereArgs);
        db.close();
    }

    /**
     * Matches on mac0 instead of qid, so every row sharing that mac0 gets the new values and a
     * fresh time_used.
     */
    public void updateByMac0(final ContentValues newValues, final String mac0) {
        newValues.put(QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        final SQLiteDatabase db = this.getWritableDatabase();
        final String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_MAC0 + "=?";
        final String[] whereArgs = {
                mac0
        };
        db.update(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, newValues, whereClause, whereArgs);
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * A null qid returns all rows; otherwise only rows whose qid matches are returned. The
     * database is left open because the returned cursor reads from it.
     */
    public Cursor query(final String qid) {
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (qid == null) {
            cursor = db.query(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, null, null, null, null, null, QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_QID + "=?";
            String[] whereArgs = {
                    qid
            };
            cursor = db.query(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, null, whereClause, whereArgs, null, null, QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        }

        // Cursor needs to be closed by a caller
        return cursor;
    }

    public int getCount(final String qid) {
        // -1 marks a null qid or a failure, which sets it apart from 0 for a qid with no rows. For
        // example, null gives -1 because no query runs.
        int myresult = -1;
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (qid != null) {
                String whereClause = QCL_CloudDeviceListDatabase.COLUMNNAME_QID + "=?";
                String[] whereArgs = {
                        qid
                };
                cursor = db.query(QCL_CloudDeviceListDatabase.TABLENAME_CLOUD_DEVICE_TABLE, null, whereClause, whereArgs, null, null, QCL_CloudDeviceListDatabase.COLUMNNAME_TIMEUSED + " DESC");
            }

            if (cursor != null) {
                myresult = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike query, this method closes the database itself once counting is done.
            db.close();
        }
        return myresult;
    }

    public int getCount() {
        // Counts all rows through query(). An exception leaves the result at 0, the same value an
        // empty table gives.
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = query();
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private String getDateTimeNow() {
        // The zero-padded 24-hour pattern makes text order match time order, which the DESC sorts
        // depend on. It formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
}
