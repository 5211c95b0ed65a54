/*
 * Keeps one SQLite table, transferStatus, that records upload and download tasks per server, NAS
 * and NAS user, with their paths, status, timestamps and folder-sync type. Query methods hand back
 * open Cursors that the caller must close, while the count, insert, update and delete methods
 * close the helper themselves before returning. Writes are serialized on the static mDatabaseLock
 * inherited from QCL_QsyncBaseDatabase, and most status filters splice a caller-built SQL value
 * list straight into an IN or NOT IN clause. Rows are usually found by the tuple of
 * server_unique_id, nas_uid, NasUserUid, from_path and file_name, or by _id.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QCL_QsyncTransferDatabaseManager extends QCL_QsyncBaseDatabase {
    /**
     * Schema version handed to the base helper; the constructor opens the database file whose name
     * QCL_SQLiteDatabaseManager.getDefaultDatabaseName returns for this context.
     */
    private final static int DATABASEVERSION_QSYNC_TRANSFER = 5;

    public QCL_QsyncTransferDatabaseManager(Context context) {
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, DATABASEVERSION_QSYNC_TRANSFER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS makes this a no-op when the table is already there, so it
        // also runs harmlessly from onOpen.
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists transferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, task_status text, task_todo text, action_type INTEGER, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Repeating the create on every open means the table exists even if the file was
            // created by some other helper that never built it.
            db.execSQL("CREATE TABLE if not exists transferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, task_status text, task_todo text, action_type INTEGER, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");
        }
    }

    /**
     * Synchronized on this instance, like getTransferStatusCount, so a close cannot run while that
     * count method is still reading.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /*****************
     * for Transfer Status
     *******************/
    public void initDatabase() {
        // Opening and closing at once is enough to trigger onCreate or onOpen, so the table exists
        // before any other call.
        this.getReadableDatabase();
        this.close();
    }

    /**
     * Returns live rows of one action type, ordered so that folder-sync rows come first; the
     * database stays open for the returned Cursor, which the caller must close. Returns null if
     * the query throws.
     */
    public Cursor getTransferStatus(String nasUniqueId, String nasUserUniqueId, int actionType, String statusListStr, boolean isFolderSync) {
        SQLiteDatabase database = this.getReadableDatabase();
        String equalOrNot = "Not in";
        String sort = "insert_time" + " ASC";
        // Folder-sync mode flips the status filter from NOT IN to IN and shows the most recently
        // completed rows first instead of the oldest inserted.
        if (isFolderSync) {
            equalOrNot = "in";
            sort = "complete_time" + " DESC";
        }
        // Example: with isFolderSync false the final order is "folder_sync_type DESC, insert_time
        // ASC".
        sort = "folder_sync_type" + " DESC, " +  sort;

        try {
            // Without a NAS id only action type and status filter the rows, so rows from every NAS
            // are returned.
            if (nasUniqueId == null) {
                return database.query("transferStatus", null,
                        String.format("%s =? and %s %s (%s)", "action_type", "task_status", equalOrNot, statusListStr),
                        new String[]{String.valueOf(actionType)}, null, null, sort);
            } else {
                // Folder-sync rows pass whatever their NAS, while other rows must match both
                // nas_uid and NasUserUid.
                return database.query("transferStatus", null,
                        String.format("%s =? and %s %s (%s) and (%s = %d or (%s =? and %s =?))"
                                , "action_type", "task_status", equalOrNot , statusListStr, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "nas_uid", "NasUserUid"),
                        new String[]{String.valueOf(actionType), nasUniqueId, nasUserUniqueId}, null, null, sort);
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return null;
        }
    }

    /**
     * Counts every row of the given action type, optionally limited to one server, and closes the
     * helper before returning; 0 on error or when no row matches.
     */
    public synchronized int getTransferStatusCount(String serverUniqueId, int actionType) {
        SQLiteDatabase h = this.getReadableDatabase();
        Cursor c = null;
        int result = 0;

        try {
            // count of a quoted constant counts every matching row; a null or empty server id
            // drops the server filter so all servers are counted.
            if (serverUniqueId != null && !serverUniqueId.isEmpty())
                c = h.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s =? ", "action_type","itemCount", "transferStatus", "action_type", "server_unique_id"), new String[] {String.valueOf(actionType), serverUniqueId});
            else
                c = h.rawQuery("Select count(action_type) as itemCount from transferStatus where action_type =?", new String[]{String.valueOf(actionType)});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("itemCount"));
                }
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
        } finally {
            if (c != null)
                c.close();
            if (h != null) {
                // h is never null here once getReadableDatabase has returned, so the helper is
                // always closed after the count.
                this.close();
            }
        }
        return result;
    }

    /**
     * Returns a Cursor with at most the one row whose _id matches, or null on error; the caller
     * closes it.
     */
    public Cursor getTransferStatusItem(int id) {
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            return database.query("transferStatus", null, String.format("%s =?", "_id"), new String[]{String.valueOf(id)}, null, null, null);
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return null;
        }
    }

    /**
     * Counts rows whose task_status is outside statusListStr, which is inserted verbatim as a SQL
     * list; returns 0 on any exception.
     */
    public int getTransferStatusIncompleteCount(String serverUniqueID, int actionType, String statusListStr) {
        SQLiteDatabase h = this.getReadableDatabase();
        Cursor c = null;
        int result = 0;
        try {
            // A negative actionType means any action type is counted.
            if (actionType < 0) {
                if (serverUniqueID != null && !serverUniqueID.isEmpty())
                    c = h.rawQuery(String.format("Select count('%s') as %s from %s where %s Not in (%s) and (%s = %d or (%s =?))", "action_type","itemCount", "transferStatus", "task_status", statusListStr, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "server_unique_id"), new String[] {serverUniqueID});
                else
                    c = h.rawQuery(String.format("Select count('%s') as %s from %s where %s Not in (%s)",  "action_type","itemCount", "transferStatus", "task_status", statusListStr), null);
            } else {
                // With a server id, folder-sync rows are counted whatever their server, plus the
                // other rows that belong to that server.
                if (serverUniqueID != null && !serverUniqueID.isEmpty())
                    c = h.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s Not in (%s) and (%s = %d or (%s =?))", "action_type", "itemCount", "transferStatus", "action_type", "task_status", statusListStr, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "server_unique_id"),
                            new String[]{String.valueOf(actionType), serverUniqueID});
                else
                    c = h.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s Not in (%s)", "action_type", "itemCount", "transferStatus", "action_type", "task_status", statusListStr),
                            new String[]{String.valueOf(actionType)});
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("itemCount"));
                }
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return 0;
        } finally {
            if (c != null)
                c.close();
            if (h != null) {
                this.close();
            }
        }
        return result;
    }

    /**
     * Both actionIN and statusListStr are spliced verbatim into IN and NOT IN lists, so each must
     * already be a valid comma-separated SQL value list; no bound arguments are used.
     */
    public int getTransferStatusIncompleteCountOnlyForSyncType(String actionIN, String statusListStr) {
        SQLiteDatabase h = this.getReadableDatabase();
        Cursor c = null;
        int result = 0;
        try {
              c = h.rawQuery(String.format("select count('%s') as %s from %s where %s in (%s) and %s Not in (%s)", "action_type", "itemCount", "transferStatus", "action_type", actionIN, "task_status", statusListStr), null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("itemCount"));
                }
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return 0;
        } finally {
            if (c != null)
                c.close();
            if (h != null) {
                this.close();
            }
        }
        return result;
    }


    /**
     * Returns rows of one folder_sync_type whose status is outside statusListStr; the NAS filter
     * is applied only when both ids are non-null, otherwise rows from every NAS are returned. Null
     * on error.
     */
    public Cursor getItemTransferStatusFail(String nasUniqueId, String nasUserUniqueID, int desktopSync, String statusListStr) {
        SQLiteDatabase database = this.getReadableDatabase();

        try {
            if (nasUniqueId != null && nasUserUniqueID != null)
                return database.rawQuery(String.format("Select * from %s where %s = %d and %s Not in (%s) and %s = ? and %s = ?"
                        , "transferStatus", "folder_sync_type", desktopSync, "task_status",statusListStr, "nas_uid", "NasUserUid"), new String[]{nasUniqueId, nasUserUniqueID});
            else
                return database.rawQuery(String.format("Select * from %s where %s = %d and %s Not in (%s)","transferStatus", "folder_sync_type", desktopSync, "task_status", statusListStr), null);
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return null;
        }

    }

    /**
     * Returns rows of one action type whose status is outside statusListStr; a null nasUniqueId
     * ignores the server and NAS ids entirely, otherwise all four ids must match.
     */
    @Deprecated
    public Cursor getInCompletedTransferItem(String serverUniqueId, String nasUniqueId, String nasUserUniqueID, int actionType, String statusListStr) {
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            if (nasUniqueId == null) {
                return database.query("transferStatus", null
                        , String.format("%s =? and %s Not in(%s)", "action_type", "task_status", statusListStr)
                        , new String[]{String.valueOf(actionType)}, null, null, null);
            }
            else {
                return database.query("transferStatus", null
                    , String.format("%s =? and %s =? and %s =? and %s =? and %s Not in(%s)",
                             "server_unique_id"
                            ,"nas_uid"
                            ,"NasUserUid"
                            ,"action_type"
                            ,"task_status"
                            ,statusListStr
                    )
                    , new String[]{serverUniqueId, nasUniqueId, nasUserUniqueID, String.valueOf(actionType)}, null, null, null);
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return null;
        }
    }

    /**
     * Upserts each row by the key of server, NAS, NAS user, file name and from_path, returning -1
     * for a null list and otherwise the affected-row count of the last update attempted, not an
     * insert count. For example, if the first row updates one match and the second finds none and
     * is inserted, the result is 0. The caller's ContentValues are changed: modify_time stays
     * removed from every row that was updated.
     */
    public int insertTransferStatus(ArrayList<ContentValues> valueArrayList) {
        if (valueArrayList == null)
            return -1;

        int count = valueArrayList.size();
        SQLiteDatabase database = this.getWritableDatabase();
        int result = -1;
        ArrayList<ContentValues> nextArrayList = new ArrayList<>();
        synchronized (mDatabaseLock) {
            boolean multiInsert = false;
            try {
                // A single row is written without a transaction; several rows share one so they
                // commit together.
                if (count > 1) {
                    database.beginTransaction();
                    multiInsert = true;
                }

                for (ContentValues values : valueArrayList) {
                    // check database if exist
                    String serverUniqueId = values.getAsString("server_unique_id");
                    String uid = values.getAsString("nas_uid");
                    String userUid = values.getAsString("NasUserUid");
                    String fileName = values.getAsString("file_name");
                    String fromPath = values.getAsString("from_path");
                    String modifyTime = values.getAsString("modify_time");
                    // keep the stored modify time when an existing row is updated
                    values.remove("modify_time");

                    // A null from_path throws here; the catch then skips setTransactionSuccessful,
                    // so every row of this batch is rolled back in the finally.
                    if (fromPath.isEmpty()) {
                        com.lanmetro.debugtools.DebugLog.log("error: fromPath is empty");
                        continue;
                    }

                    // Updating first keeps the existing _id and insert_time; CONFLICT_REPLACE lets
                    // the update overwrite a row that would collide with a unique constraint.
                    result = database.updateWithOnConflict("transferStatus", values, "server_unique_id=? and nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                            new String[]{serverUniqueId, uid, userUid, fileName, fromPath}, SQLiteDatabase.CONFLICT_REPLACE);
                    // Zero rows updated means no row with this key exists yet, so the original
                    // modify_time is restored before inserting.
                    if (result <= 0) {
                        values.put("modify_time", modifyTime);
                        // CONFLICT_ABORT makes a failing insert return -1 instead of replacing, so
                        // the row can be queued for a second try.
                        long insertResult = database.insertWithOnConflict("transferStatus", null, values, SQLiteDatabase.CONFLICT_ABORT);
                        if (insertResult == -1)
                            nextArrayList.add(values);
                    }
                }

                if (nextArrayList.size() > 0) {
                    // commit what is done so far, then retry the failed inserts in a new transaction
                    if (multiInsert) {
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        // The 100 ms pause separates the committed first pass from the retry
                        // transaction.
                        Thread.sleep(100);
                        database.beginTransaction();
                    }
                    // The retry results are not checked; a row that still fails is not written and
                    // does not change the returned value.
                    for (ContentValues nextValues : nextArrayList)
                        database.insertWithOnConflict("transferStatus", null, nextValues, SQLiteDatabase.CONFLICT_NONE);

                }

                // Marking success last means any exception above leaves the open transaction to
                // roll back in the finally.
                if (multiInsert) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (multiInsert)
                    database.endTransaction();
                this.close();
            }
        }
        return result;
    }


    /**
     * Updates the row matched by NAS, NAS user, file name and from_path and returns the number of
     * rows changed, 0 on error. When modifyCompleteTime is set, complete_time is stamped with
     * QCL_HelperUtil.getUTCDateTimeNow, and that entry is left in the caller's values.
     */
    public int update(ContentValues values, String nasUniqueId, String nasUserUniqueId, String fromPath, String fileName, boolean modifyCompleteTime) {
        int result = 0;
        if (modifyCompleteTime)
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());

        SQLiteDatabase database = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                result = database.updateWithOnConflict("transferStatus", values, "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                        new String[]{nasUniqueId, nasUserUniqueId, fileName, fromPath}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * whereClause is used verbatim with no bound arguments, so any values in it must already be
     * quoted; returns the rows changed, or 0 when a SQLException is caught.
     */
    public int updateTransferStatus(ContentValues values, String whereClause) {
        int result = 0;
        SQLiteDatabase database = this.getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                result = database.updateWithOnConflict("transferStatus", values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                com.lanmetro.debugtools.DebugLog.log(e.getMessage());
            } finally {
                this.close();
            }
        }
        return result;
    }

    public int updateTransferStatusById(ContentValues values, int id) {
        int result = 0;
        SQLiteDatabase database = this.getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                // The id is formatted directly into the clause, e.g. id 42 gives "_id = 42";
                // returns the rows changed.
                result = database.updateWithOnConflict("transferStatus", values, String.format("%s = %d", "_id", id), null, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                com.lanmetro.debugtools.DebugLog.log(e.getMessage());
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * Updates rows whose _id is in idList, optionally narrowed by the raw SQL condition cmd, and
     * returns the rows changed; a null or empty idList returns 0 before the database is opened.
     */
    public int updateTransferStatusByIdList(ContentValues values, String cmd, ArrayList<Integer> idList) {
        String idListString = "";
        int result = 0;
        // Builds a parenthesized list, e.g. ids 3 and 7 become "(3,7)" and a single id 5 becomes
        // "(5)".
        if (idList != null && idList.size() > 0) {
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                if (i == 0)
                    idListString += "(";
                if (i == (size - 1))
                    idListString += String.valueOf(idList.get(i)) + ")";
                else
                    idListString += String.valueOf(idList.get(i)) + ",";
            }
        }

        if (idListString.isEmpty())
            return 0;

        SQLiteDatabase database = this.getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                // Example: cmd "task_status='x'" with ids 3 and 7 yields "task_status='x' and  _id
                // in (3,7)"; an empty cmd yields " _id in (3,7)".
                String whereStr = cmd == null || cmd.isEmpty() ? "" : cmd + " and ";
                if (idList != null)
                    whereStr = String.format("%s %s in %s", whereStr, "_id", idListString);
                else
                    whereStr = String.format("%s", cmd == null || cmd.isEmpty() ? "" : cmd);

                result = database.updateWithOnConflict("transferStatus", values, whereStr, null, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                com.lanmetro.debugtools.DebugLog.log(e.getMessage());
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * Deletes the row with this _id and returns the number removed, 0 or 1, or 0 after a
     * SQLException.
     */
    public int removeTransferStatusItem(int id) {
        int result = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                result = database.delete("transferStatus", "_id" + "=?", new String[]{String.valueOf(id)});
            } catch (SQLException e) {
                com.lanmetro.debugtools.DebugLog.log(e.getMessage());
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * Deletes every row whose _id is in the list through one DELETE statement; a null or empty
     * list returns 0 without opening the database.
     */
    public int removeTransferStatusItem(ArrayList<Integer> idList) {
        if (idList == null || idList.size() <= 0)
            return 0;

        String idListString = "";
        int size = idList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0)
                idListString += "(";
            if (i == (size - 1))
                idListString += String.valueOf(idList.get(i)) + ")";
            else
                idListString += String.valueOf(idList.get(i)) + ",";
        }

        // Example: ids 3 and 7 give "Delete from transferStatus where _id in (3,7)".
        String sql = String.format("Delete from %s where %s in %s", "transferStatus", "_id", idListString);
        SQLiteDatabase database = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.execSQL(sql);
            } catch (SQLException e) {
                com.lanmetro.debugtools.DebugLog.log(e.getMessage());
            } finally {
                this.close();
            }
        }
        // Returns 0 whatever the statement removes, since execSQL reports no row count.
        return 0;
    }

    /**
     * Deletes rows matching NAS, NAS user, from_path and file_name and returns the number removed,
     * 0 on error.
     */
    public int delete(String nasUniqueId, String nasUserUniqueId, String fromPath, String fileName) {
        int result = 0;
        SQLiteDatabase database = this.getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                result = database.delete("transferStatus", "nas_uid=? and NasUserUid=? and from_path=? and file_name=?", new String[]{nasUniqueId, nasUserUniqueId, fromPath, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * Deletes by NAS id, NAS user id, or both, depending on which is non-empty. Two empty strings
     * delete nothing; if exactly one argument is null, equals throws, the catch swallows it and
     * nothing is deleted.
     */
    public void delete(String nasUniqueId, String nasUserUniqueId) {
        if (nasUniqueId == null && nasUserUniqueId == null)
            return;

        SQLiteDatabase database = this.getWritableDatabase();

        synchronized (QCL_QsyncTransferDatabaseManager.mDatabaseLock) {
            try {
                if (!nasUniqueId.equals("") && !nasUserUniqueId.equals(""))
                    database.delete("transferStatus", "nas_uid=? and NasUserUid=?", new String[]{nasUniqueId, nasUserUniqueId});
                else if (!nasUniqueId.equals("") && nasUserUniqueId.equals(""))
                    database.delete("transferStatus", "nas_uid=?", new String[]{nasUniqueId});
                else if (nasUniqueId.equals("") && !nasUserUniqueId.equals(""))
                    database.delete("transferStatus", "NasUserUid=?", new String[]{nasUserUniqueId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
    }

    /**
     * Passes a QCL_QsyncTransferDatabase instance and the server id to the base class's delete
     * helper under the shared lock, returning its result.
     */
    public boolean deleteByServerUniqueId(String serverUniqueId) {
        synchronized (mDatabaseLock) {
            return baseDeleteByServerUnqiueId(new QCL_QsyncTransferDatabase(), serverUniqueId);
        }
    }

    /**
     * Removes every row whose folder_sync_type equals the FOLDER_SYNC ordinal of
     * QCL_OfflineFileInfoDatabaseManager.SyncType, across all servers and NAS users.
     */
    public void deleteAllFolderSync() {
        SQLiteDatabase database = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.delete("transferStatus", "folder_sync_type" + "=?", new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
    }

    /**
     * Rewrites from_path and to_path of one server's rows after a directory rename and returns the
     * count from the last row's update, or 0 if no row matched or an error occurred.
     */
    @Deprecated
    public int renameDirectory(String serverUniqueId, String fromPath, String toPath) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = null;
        int result = 0;
        try {
            // LIKE with surrounding % matches fromPath anywhere in to_path, and any % or _ inside
            // fromPath acts as a wildcard.
            cursor = database.query("transferStatus", null, "server_unique_id=? and to_path like ?", new String[]{serverUniqueId, "%" + fromPath + "%"}, null, null, "file_name" + " ASC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String fp = cursor.getString(cursor.getColumnIndex("from_path"));
                    String tp = cursor.getString(cursor.getColumnIndex("to_path"));

                    // String.replace changes every occurrence, so with fromPath "/a" and toPath
                    // "/b", the path "/a/x/a" becomes "/b/x/b".
                    String newFp = fp.replace(fromPath, toPath);
                    String newTp = tp.replace(fromPath, toPath);
                    ContentValues updateItem = new ContentValues();
                    updateItem.put("from_path", newFp);
                    updateItem.put("to_path", newTp);
                    // rows whose todo is "DELETE_AT_LOCAL" are left unchanged
                    result = database.updateWithOnConflict("transferStatus", updateItem, "server_unique_id=? and _id=? and task_todo!=?", new String[]{serverUniqueId, String.valueOf(id), "DELETE_AT_LOCAL"}, SQLiteDatabase.CONFLICT_REPLACE);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
            this.close();
        }
        return result;
    }

    /**
     * Renames file_name on rows matched by server, to_path and old name, returning the number of
     * rows changed.
     */
    @Deprecated
    public int renameFile(String serverUniqueId, String filePath, String oldFileName, String newFileName) {
        SQLiteDatabase database = this.getWritableDatabase();
        int result = 0;
        try {
            ContentValues updateItem = new ContentValues();
            updateItem.put("file_name", newFileName);
            result = database.updateWithOnConflict("transferStatus", updateItem, "server_unique_id=? and to_path=? and file_name=?", new String[]{serverUniqueId, filePath, oldFileName}, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Finds rows by server, current toPath and old fileName, then writes the new name, newToPath
     * and the given fromPath; fromPath is stored, not used for matching. Returns the rows changed,
     * 0 on error.
     */
    public int renameFile(String serverUniqueId, String fromPath, String toPath, String newToPath, String fileName, String newFileName) {
        SQLiteDatabase database = this.getWritableDatabase();
        int result = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues updateItem = new ContentValues();
                updateItem.put("file_name", newFileName);
                updateItem.put("from_path", fromPath);
                updateItem.put("to_path", newToPath);
                // rows whose todo is "DELETE_AT_LOCAL" are left unchanged
                result = database.updateWithOnConflict("transferStatus",
                        updateItem,
                        "server_unique_id=? and " +
                                "to_path=? and " +
                                "file_name=? and " +
                                "task_todo!=?",
                        new String[]{serverUniqueId, toPath, fileName, "DELETE_AT_LOCAL"},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }

        }
        return result;
    }

    /**
     * Removes duplicate rows for one file key, keeping only the row with the greatest non-empty
     * modify_time. If every match has an empty or null modify_time the subquery yields NULL, "_id
     * != NULL" is never true, and nothing is deleted; exceptions are ignored.
     */
    public void reOrgnizeTable(String fromPath, String fileName, String serverUniqueID, String nasUniqueID, String nasUserUniqueID) {
        String query = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";

        // keep only the newest row (by modify_time) for this file and delete the others
        String sql = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)", "transferStatus", query, "transferStatus", query, "modify_time", "modify_time");
        SQLiteDatabase database = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The five-part condition appears twice in the statement, in the outer delete and
                // in the subquery, so the same five arguments are bound twice in that order.
                database.execSQL(sql, new Object[]{fromPath, fileName, serverUniqueID, nasUniqueID, nasUserUniqueID,
                        fromPath, fileName, serverUniqueID, nasUniqueID, nasUserUniqueID});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only updates upload_id on rows matched by server, from_path, to_path and file name; when
     * none match nothing is inserted and 0 is returned.
     */
    public int insertOrUpdateUploadId(String uploadId, String serverUniqueId, String fromPath, String toPath, String fileName) {
        SQLiteDatabase database = this.getWritableDatabase();
        int result = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues updateItem = new ContentValues();
                updateItem.put("upload_id", uploadId);
                result = database.updateWithOnConflict("transferStatus", updateItem,
                        String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id",
                                "from_path",
                                "to_path",
                                "file_name"),
                        new String[]{serverUniqueId, fromPath, toPath, fileName},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
        return result;
    }

    /**
     * Returns upload_id from the first row matching server, from_path, to_path and file name, or
     * null when no row matches or the query throws.
     */
    public String getUploadId(String serverUniqueId, String fromPath, String toPath, String fileName) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        String result = null;
        try {
            cursor = database.rawQuery(String.format("Select %s from %s where %s=? and %s=? and %s=? and %s=?",
                    "upload_id",
                    "transferStatus",
                    "server_unique_id",
                    "from_path",
                    "to_path",
                    "file_name")
                    , new String[] {serverUniqueId, fromPath, toPath, fileName});

            // The stored column may itself be null, in which case null is returned just as for a
            // missing row.
            if ((cursor != null) && (cursor.moveToFirst()))
                result = cursor.getString(cursor.getColumnIndex("upload_id"));

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                this.close();
        }
        return result;
    }
}
