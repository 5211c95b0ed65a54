/*
 * Gives read and write access to the QID table, whose schema QCL_QidInfoDatabase defines, with
 * rows found by qid, user id or e-mail. onCreate and onOpen both run that class's CREATE IF NOT
 * EXISTS under the base class's mDatabaseLock, so the table exists on every open. Writes open a
 * writable database, run one statement and close it. Query methods return an open cursor ordered
 * by time_used, which the caller must close. Count methods close both the cursor and the database
 * themselves and use -1 for "not counted".
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_QidInfoDatabaseManager extends QCL_SQLiteDatabaseManager {

    @Override
    public void onCreate(SQLiteDatabase database) {
        synchronized (mDatabaseLock) {
            database.execSQL(QCL_QidInfoDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        synchronized (mDatabaseLock) {
            database.execSQL(QCL_QidInfoDatabase.CREATE_TABLE_SQL);
        }
    }

    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null, null);
        db.close();
    }

    public void delete(String qid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, QCL_QidInfoDatabase.COLUMNNAME_QID + "=?", new String[]{qid});
        db.close();
    }

    /**
     * Every row that shares the user id is removed, so several QIDs can go at once.
     */
    public void deleteByUserId(String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String UserIdWhereCondition = QCL_QidInfoDatabase.COLUMNNAME_USER_ID + "=?";
        db.delete(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, UserIdWhereCondition, new String[]{user_id});
        db.close();
    }

    public void insert(ContentValues contentValues) {
        // Overwrites time_used in the caller's ContentValues with the current time, so any value
        // the caller put there is lost.
        contentValues.put(QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null, contentValues);
        db.close();
    }

    public void update(ContentValues contentValues, String qgenie_server_id) {
        contentValues.put(QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = this.getWritableDatabase();
        // Despite the parameter name, rows are matched on the qid column; no match leaves the
        // table unchanged and inserts nothing.
        db.update(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, contentValues, QCL_QidInfoDatabase.COLUMNNAME_QID + "=?", new String[]{qgenie_server_id});
        db.close();
    }

    public void update(ContentValues contentValues, String qgenie_server_id, boolean needToUpdateTimeUsed) {
        // With false the row keeps its time_used, and so its place in newest-first results.
        if (needToUpdateTimeUsed) {
            contentValues.put(QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, contentValues, QCL_QidInfoDatabase.COLUMNNAME_QID + "=?", new String[]{qgenie_server_id});
        db.close();
    }

    public void updateByUserId(ContentValues contentValues, String user_id, boolean needToUpdateTimeUsed) {
        if (needToUpdateTimeUsed) {
            contentValues.put(QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this user id receives the same values.
        db.update(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, contentValues, QCL_QidInfoDatabase.COLUMNNAME_USER_ID + "=?", new String[]{user_id});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    public Cursor queryByASC() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The least recently used row comes first, the reverse of query().
        return db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                null, null, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " ASC");
    }

    /**
     * Callers must check for null: an id that QCL_HelperUtil.containsOnlyNumbersAndAlphabets
     * rejects yields no cursor at all, whereas a non-matching accepted id yields an empty cursor.
     * A null id returns all rows, newest first.
     */
    public Cursor query(String qgenie_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        if (qgenie_server_id == null) {
            return db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                    null, null, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            // Only plain alphanumeric ids are embedded into the raw query
            if (QCL_HelperUtil.containsOnlyNumbersAndAlphabets(qgenie_server_id))
                return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = '%s' order by %s DESC", QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, QCL_QidInfoDatabase.COLUMNNAME_QID, qgenie_server_id, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED), null);
            else
                return null;
        }
    }

    public Cursor queryByEmail(String email) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (email == null) {
            cursor = db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                    null, null, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            // With % on both sides, LIKE matches the argument anywhere in the column, so a search
            // for "abc" finds every e-mail containing it. SQLite's LIKE ignores ASCII case, and a
            // % or _ inside the argument acts as a wildcard.
            String whereClause = QCL_QidInfoDatabase.COLUMNNAME_EMAIL + " like ?";
            DebugLog.log("emailCondition :" + whereClause);
            return db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                    whereClause, new String[]{"%" + email + "%"}, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        }
        return cursor;
    }

    public Cursor queryByUserId(String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (user_id == null) {
            cursor = db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                    null, null, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            cursor = db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null,
                    QCL_QidInfoDatabase.COLUMNNAME_USER_ID + "=?", new String[]{user_id}, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        }

        return cursor;
    }

    public int getCount(String qgenie_server_id) {
        SQLiteDatabase testDb = this.getReadableDatabase();
        // -1 stands for a null id or a failed query, so callers can tell it apart from a real
        // count of 0.
        int _numbers = -1;
        Cursor cursor = null;
        try {
            if (qgenie_server_id != null) {
                cursor = testDb.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null, QCL_QidInfoDatabase.COLUMNNAME_QID + "=?", new String[]{qgenie_server_id},
                        null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
            }
            if (cursor != null) {
                _numbers = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike the query methods, this closes the database, since no cursor outlives the
            // call.
            testDb.close();
        }
        return _numbers;
    }

    public int getCountByEmail(String email) {
        SQLiteDatabase testDb = this.getReadableDatabase();
        int _numbers = -1;
        Cursor cursor = null;
        try {
            if (email != null) {
                String whereClause = QCL_QidInfoDatabase.COLUMNNAME_EMAIL + " like ?";
                DebugLog.log("emailCondition :" + whereClause);
                // Uses the same substring match as queryByEmail, so the count can include rows
                // whose e-mail merely contains the argument.
                cursor = testDb.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null, whereClause, new String[]{"%" + email + "%"},
                        null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
            }
            if (cursor != null) {
                _numbers = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            testDb.close();
        }
        return _numbers;
    }

    public int getCountByUserId(String user_id) {
        SQLiteDatabase testDb = this.getReadableDatabase();
        int _numbers = -1;
        Cursor cursor = null;
        try {
            if (user_id != null) {
                // Counts all rows with this user id; a result above 1 means several QIDs share it.
                cursor = testDb.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, null, QCL_QidInfoDatabase.COLUMNNAME_USER_ID + "=?", new String[]{user_id},
                        null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
            }
            if (cursor != null) {
                _numbers = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            testDb.close();
        }
        return _numbers;
    }

    private String getDateTimeNow() {
        // The fields are zero-padded from year down to second, so the text sorts on time_used
        // follow time order; the default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeGetFormat = dateFormat.format(new Date());
        return timeGetFormat;
    }
}
