/*
 * Keeps a FileUpdateCenter SQLite table of file rows (name, extension, size, paths, task, action
 * type, completion time), caps it at MAX_KEEP_LOGS rows and serves paged, filtered reads. Both
 * insert methods read the row count first, then delete the lowest _id rows inside one transaction
 * under mDatabaseLock before inserting. They close the helper afterwards, so the next call reopens
 * the database and onOpen creates the table again if it is missing. query writes the matching row
 * count into the caller's array, then returns a cursor over one page, newest first, which the
 * caller must close.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public final class QCL_FileUpdateCenterDatabaseManager extends QCL_QsyncBaseDatabase {
    /**
     * Row cap checked by both insert methods; deletion removes the rows with the smallest _id,
     * which autoincrement makes the oldest.
     */
    private long MAX_KEEP_LOGS = 50_000;

    public QCL_FileUpdateCenterDatabaseManager(Context context) {
        // Opens the shared default database file at schema version 5, so this table lives beside
        // the tables of other helpers on the same file.
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(
                "CREATE TABLE if not exists FileUpdateCenter ("
                + "_id INTEGER primary key autoincrement, "
                + "server_unique_id text not null, "
                + "server_name text, "
                + "file_name text not null, "
                + "extension text not null, "
                + "file_size text, "
                + "from_path text, "
                + "to_path text, "
                + "display_path text, "
                + "task_todo text, "
                + "action_type INTEGER, "
                + "action_display INTEGER, "
                + "content_type text, "
                + "complete_time DATETIME, "
                + "update_at INTEGER default 0, "
                + "nas_uid text, "
                + "NasUserUid text, "
                + "folder_sync_type INTEGER default 0"
                + ");");
        }
    }

    /**
     * Repeating the CREATE TABLE IF NOT EXISTS on every open makes the table exist even when the
     * database file was first created by another helper whose onCreate did not build it.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists FileUpdateCenter ("
                + "_id INTEGER primary key autoincrement, "
                + "server_unique_id text not null, "
                + "server_name text, "
                + "file_name text not null, "
                + "extension text not null, "
                + "file_size text, "
                + "from_path text, "
                + "to_path text, "
                + "display_path text, "
                + "task_todo text, "
                + "action_type INTEGER, "
                + "action_display INTEGER, "
                + "content_type text, "
                + "complete_time DATETIME, "
                + "update_at INTEGER default 0, "
                + "nas_uid text, "
                + "NasUserUid text, "
                + "folder_sync_type INTEGER default 0"
                + ");");
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Counts every row in the table, whatever its server; returns 0 on an empty table or when the
     * query throws.
     */
    public long getCount() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String queryStatus = String.format("SELECT count(_id) AS totalCount FROM %s", "FileUpdateCenter");
        Cursor cursor = null;
        long ret = 0;
        try {
            cursor = sqLiteDatabase.rawQuery(queryStatus, null);
            // The loop body runs at most once because of the break, so it only reads the single
            // aggregate row.
            while (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndex("totalCount"));
                break;
            }
        }  catch (Exception ex) {
            DebugLog.log(ex);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns the new row id from insertWithOnConflict, or 0 when the values are null or an
     * exception is caught.
     */
    public long insert(ContentValues initialValues) {
        long ret = 0;
        if (initialValues == null) {
            return ret;
        }


        // The count is taken before the lock and the transaction, so it can be stale if another
        // writer inserts in between.
        long count = getCount();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        synchronized (mDatabaseLock) {

            try {
                sqLiteDatabase.beginTransaction();
                // Only one row is removed per insert, so a table already over the cap shrinks by
                // at most one row per call.
                if (count > MAX_KEEP_LOGS) {
                    // Drop the oldest entry to keep the table within MAX_KEEP_LOGS
                    final String queryDropTable = String.format("Delete FROM %s where %s = (select (%s) from %s order by %s ASC limit 1)",
                        "FileUpdateCenter",
                        "_id",
                        "_id",
                        "FileUpdateCenter",
                        "_id");
                    sqLiteDatabase.execSQL(queryDropTable);
                    DebugLog.log("171129 - One log was deleted from File update center");
                }
                ret = sqLiteDatabase.insertWithOnConflict("FileUpdateCenter", null, initialValues, SQLiteDatabase.CONFLICT_ABORT);
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                // Closing after each write means callers should not keep a database reference from
                // an earlier call.
                close();
            }
        }
        return ret;
    }

    /**
     * contentValues must be non-null; the return value is the row id of the last inserted row, or
     * 0 for an empty list.
     */
    public long insert(ArrayList<ContentValues> contentValues) {
        long count = getCount();
        long insertRow = contentValues.size();

        long ret = 0;

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                sqLiteDatabase.beginTransaction();
                if (count + insertRow > MAX_KEEP_LOGS) {
                    // Deletes just enough old rows that the table ends at the cap; for example,
                    // count 49,990 plus 20 new rows gives 49,990 + 20 − 50,000 = 10 rows deleted.
                    long delRow = (count + insertRow) - MAX_KEEP_LOGS;
                    final String queryDropTable = String.format("Delete FROM %s where %s in (select (%s) from %s order by %s ASC limit %s)",
                        "FileUpdateCenter",
                        "_id",
                        "_id",
                        "FileUpdateCenter",
                        "_id",
                        delRow);
                    sqLiteDatabase.execSQL(queryDropTable);
                    DebugLog.log(String.format("171129 - %s log was deleted from File update center", delRow));
                }
                for (ContentValues initialValues : contentValues) {
                    // Each insert overwrites ret, so the row ids of earlier rows in the batch are
                    // not returned.
                    ret = sqLiteDatabase.insertWithOnConflict("FileUpdateCenter", null, initialValues, SQLiteDatabase.CONFLICT_ABORT);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                close();
            }
        }
        return ret;
    }

    /**
     * Delegates deletion of every row for the server to the base class, using a
     * QCL_FileUpdateCenterDatabase instance to describe the table, while holding the shared lock.
     */
    public boolean deleteByServerUniqueId(String serverUniqueId) {
        synchronized (mDatabaseLock) {
            QCL_FileUpdateCenterDatabase database = new QCL_FileUpdateCenterDatabase();
            return baseDeleteByServerUnqiueId(database, serverUniqueId);
        }
    }

    /**
     * totalCount must have at least one element; index 0 receives the number of rows that match
     * the filters, before paging. start_index and end_index give the page as a half-open range.
     */
    public Cursor query(String serverUniqueId, long start_index, long end_index, String fromPath, int[] action, String searchQuery, int[] totalCount) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // The action values are inlined as a quoted list, e.g. {1, 3} becomes '1','3', rather than
        // bound as arguments, so selectionArgs holds only the server id, path and search
        // arguments.
        String actionStr = "";
        if (action != null) {
            for (int type : action) {
                actionStr += ("'" +  String.valueOf(type) + "',");
            }
            if (!actionStr.isEmpty()) {
                actionStr = actionStr.substring(0, actionStr.length()-1);
            }
        }

        String queryString = String.format("Select count(%s) as totalCount from %s", "_id", "FileUpdateCenter");
        String servWhere = String.format(" where %s = ?", "server_unique_id");
        // The from_path filter is a prefix match because '%' is appended only after the path.
        String fromPathWhere = String.format(" and %s like ?", "from_path");
        String searchQueryWhere = String.format(" and (%s like ? or %s like ?)",
                "file_name",
                "from_path");
        String actionTypeWhere = String.format(" and %s in (%s)", "task_todo", actionStr);
        ArrayList<String> whereArgs = new ArrayList<>();
        queryString += servWhere;
        // The server id is always the first bound argument, matching the first '?' in the where
        // clause.
        whereArgs.add(String.valueOf(serverUniqueId));
        if (fromPath != null && !fromPath.isEmpty()) {
            queryString += fromPathWhere;
            whereArgs.add(fromPath + "%");
        }

        if (searchQuery != null && !searchQuery.isEmpty()) {
            queryString += searchQueryWhere;
            whereArgs.add("%" + searchQuery + "%");
            whereArgs.add("%" + searchQuery + "%");
        }

        if (action != null) {
            queryString += actionTypeWhere;
        }
        // Both the count query and the page query append the same clauses in the same order, so
        // this one argument array serves both statements.
        String[] selectionArgs = whereArgs.toArray(new String[0]);

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(queryString, selectionArgs);
            while (cursor != null && cursor.moveToFirst()) {
                // If the count query fails, totalCount[0] keeps whatever value the caller put
                // there.
                totalCount[0] = cursor.getInt(cursor.getColumnIndex("totalCount"));
                break;
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A negative start is treated as offset 0.
        long offset = start_index < 0 ? 0 : start_index;

        queryString = String.format("Select * from %s", "FileUpdateCenter");

        String order = String.format(" order by %s DESC", "_id");
        // The page size is end_index minus start_index; for example, start 20 and end 40 gives
        // limit 20 offset 20, which is rows 21 to 40 in descending _id order.
        String limit = String.format(" limit %s offset %s", end_index - start_index, offset);
        queryString += servWhere;
        if (fromPath != null && !fromPath.isEmpty()) {
            queryString += fromPathWhere;
        }

        if (searchQuery != null && !searchQuery.isEmpty()) {
            queryString += searchQueryWhere;
        }

        if (action != null) {
            queryString += actionTypeWhere;
        }

        queryString += order;
        queryString += limit;

        return sqLiteDatabase.rawQuery(queryString, selectionArgs);
    }
}
