/*
 * Keeps a local SQLite log of sync events in the qsynclog table, built on a base manager whose
 * mDatabaseLock guards the writes. Callers add batches through insertQsyncLog, which updates an
 * identical row or inserts a new one, may clear the mark_deleted flag in OfflineFileInfoTable, and
 * trims older rows for the same folder-sync file. getLastQsyncLogdbId returns the newest matching
 * row id, and getQsyncLog returns up to 50 rows from a given id onward. Rows are removed by server
 * log id, account, path, server id or sync type, and most public methods close the helper when
 * they finish.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

public class QCL_QsyncLogDatabaseManager extends QCL_SQLiteDatabaseManager {

    /**
     * Schema version handed to the base helper; both onCreate and onOpen run the same IF NOT
     * EXISTS statement, so the table is present whatever version the file was opened at.
     */
    private static final int DATABASEVERSION = 5;
    /**
     * Static, so it is shared by every instance: a copy of the last inserted values together with
     * the row id SQLite returned, used to notice when an insert hands back the same id twice in a
     * row.
     */
    private static ContentValues mLastInsertItem = null;

    public QCL_QsyncLogDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Text columns may hold null; the insert path compares them with IS so that a null
            // value matches a null column.
            String createQsyncLogTable = "CREATE TABLE if not exists qsynclog (" +
                    "_id INTEGER primary key autoincrement, " +
                    "log_id INTEGER, " +
                    "user text, " +
                    "old_filepath text, " +
                    "filepath text, " +
                    "file_local_path text, " +
                    "display_path text, " +
                    "file_size text, " +
                    "action INTEGER, " +
                    "is_folder INTEGER DEFAULT 0, " +
                    "device text, " +
                    "nas_uid text, " +
                    "NasUserUid text, " +
                    "server_uid text, " +
                    "sync_type INTEGER " +
                    ");";

            db.execSQL(createQsyncLogTable);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Runs on every open, not only when the file is first created, so the table exists
            // even in a database file that was created without it; on an existing table the
            // statement does nothing.
            String createQsyncLogTable = "CREATE TABLE if not exists qsynclog (" +
                    "_id INTEGER primary key autoincrement, " +
                    "log_id INTEGER, " +
                    "user text, " +
                    "old_filepath text, " +
                    "filepath text, " +
                    "file_local_path text, " +
                    "display_path text, " +
                    "file_size text, " +
                    "action INTEGER, " +
                    "is_folder INTEGER DEFAULT 0, " +
                    "device text, " +
                    "nas_uid text, " +
                    "NasUserUid text, " +
                    "server_uid text, " +
                    "sync_type INTEGER " +
                    ");";

            db.execSQL(createQsyncLogTable);
        }
    }

    @Override
    public synchronized void close()
    {
        super.close();
    }

    /**
     * Opening the database runs onCreate or onOpen, so the file and table exist afterwards; the
     * helper is closed straight away.
     */
    public void initDatabase() {
        getReadableDatabase();
        close();
    }

    /**
     * Writes each log: it first tries to overwrite an identical row and inserts only when none
     * matched. Inserts that fail are collected and retried once after the main loop. The helper is
     * closed at the end even on failure, so callers must not hold a database from it across this
     * call.
     */
    public void insertQsyncLog(String from, ArrayList<ContentValues> logs) {

        // A null list is a no-op; an empty list does no writes but still opens and closes the
        // database.
        if (logs == null) {
            return;
        }

        int size = logs.size();
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<ContentValues> cvRetry = new ArrayList<ContentValues>();
        synchronized (mDatabaseLock) {
            boolean inTransaction = false;
            try {
                // Only batches of two or more run in a transaction; a single log is written in
                // autocommit mode.
                if (size > 1) {
                    db.beginTransaction();
                    inTransaction = true;
                }
                Iterator iterator = logs.iterator();
                while (iterator.hasNext()) {
                    ContentValues values = (ContentValues) iterator.next();
                    // Each value set must carry log_id, action, is_folder and sync_type; unboxing
                    // a missing one throws, and the outer catch ends the whole batch.
                    long logId = values.getAsLong("log_id");
                    String userName = values.getAsString("user");
                    String oldPath = values.getAsString("old_filepath");
                    String path = values.getAsString("filepath");
                    String localPath = values.getAsString("file_local_path");
                    String displayPath = values.getAsString("display_path");
                    int action = values.getAsInteger("action");
                    int isFolder = values.getAsInteger("is_folder");
                    String device = values.getAsString("device");
                    String nas_uid = values.getAsString("nas_uid");
                    String nas_userUid = values.getAsString("NasUserUid");
                    String server_uid = values.getAsString("server_uid");
                    int sync_type = values.getAsInteger("sync_type");
                    // update an identical existing log first, insert only if nothing matched
                    String selection = "log_id=? and user IS ? and old_filepath IS ? and " +
                            "filepath IS ? and display_path IS ? and action=? and is_folder=? and device IS ? and nas_uid IS ? and NasUserUid IS ?";
                    // file_local_path, file_size, server_uid and sync_type are not part of the
                    // match, so a row that differs only in those is overwritten with the new
                    // values. For example, an incoming log with log_id 7 and the same user, paths,
                    // action, folder flag, device and both uids replaces the stored row, and
                    // result is 1.
                    int result = db.updateWithOnConflict("qsynclog", values, selection, new String[]{
                            String.valueOf(logId), userName, oldPath, path, displayPath, String.valueOf(action), String.valueOf(isFolder), device, nas_uid, nas_userUid}, SQLiteDatabase.CONFLICT_REPLACE);
                    // result is the number of rows updated; 0 means no identical row exists, so
                    // the log is new.
                    if (result <= 0) {
                        long insertRet = db.insertWithOnConflict("qsynclog", null, values, SQLiteDatabase.CONFLICT_ABORT);
                        DebugLog.log(String.format("[SYNC] - insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                                                from, insertRet, logId, path, localPath, action, isFolder, sync_type, server_uid));
                        if (insertRet > 0) {
                            // If the new row id equals the remembered one, the remembered values
                            // are inserted again without _id so SQLite assigns a fresh id. For
                            // example, remembered _id 42 and insertRet 42 re-add the earlier log
                            // as a new row, say 43, and leave mLastInsertItem unchanged; any other
                            // id just becomes the new remembered item.
                            int insertTargetId = (mLastInsertItem != null)? mLastInsertItem.getAsInteger("_id") : -1;
                            if(insertTargetId != insertRet) {
                                mLastInsertItem = new ContentValues(values);
                                mLastInsertItem.put("_id", insertRet);
                            } else {
                                ContentValues content = new ContentValues(mLastInsertItem);
                                content.remove("_id");
                                long reInsertRet = db.insert("qsynclog", null, content);
                                DebugLog.log(String.format("[SYNC] - re.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                                                from, reInsertRet, logId, path, localPath, action, isFolder, sync_type, server_uid));
                            }
                        }

                        // insertWithOnConflict returns -1 when the row could not be written; such
                        // values go to the retry list.
                        if (insertRet <= 0) {
                            cvRetry.add(values);
                        }
                        // Extra cleanup only for folder-sync logs whose log id is negative.
                        if (logId < 0 && sync_type == QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()) {
                            String delstring = "";
                            // Looks rows up by the local path when one is given, otherwise by the
                            // remote filepath.
                            boolean lookIntoLocalPath = (localPath != null && !localPath.isEmpty());
                            Cursor cursor = null;
                            try {
                                // Rows come newest first, and the block only acts when more than
                                // one row shares the path, so the first insert for a file leaves
                                // the table alone.
                                cursor = db.rawQuery(String.format("SELECT %s, %s, %s, %s FROM %s WHERE %s = ? ORDER BY _id DESC",
                                        "_id", "log_id", "file_local_path", "action", "qsynclog",
                                        lookIntoLocalPath ? "file_local_path" : "filepath"),
                                        new String[]{String.valueOf(lookIntoLocalPath ? localPath : path)});
                                if(     cursor != null &&
                                        cursor.getCount() > 1 &&
                                        cursor.moveToFirst()) {
                                    int action_old = cursor.getInt(cursor.getColumnIndex("action"));
                                    // The newest row is the one just inserted; unless its action
                                    // is 10, the matching offline-file entry has its mark_deleted
                                    // flag cleared.
                                    if(action_old != 10) {
                                        // Splits the remote path into folder prefix and name, e.g.
                                        // "/Sync/a/b.txt" gives "/Sync/a/" and "b.txt", which are
                                        // matched against from_path and file_name.
                                        String local_fullpath = FilenameUtils.getFullPath(path);
                                        String file_name = FilenameUtils.getName(path);
                                        unMarkAsDeleted(db, server_uid, nas_uid, nas_userUid,
                                                            local_fullpath, file_name);
                                    }
                                    // Skips the newest row and collects the ids of older rows for
                                    // the same file whose log_id is zero or negative.
                                    if(cursor.moveToNext()) {
                                        do {
                                            long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                                            long item_logId = cursor.getLong(cursor.getColumnIndex("log_id"));
                                            if (item_logId <= 0) {
                                                delstring = delstring + String.valueOf(itemId) + ",";
                                            }
                                        } while(cursor.moveToNext());

                                        if(!delstring.equals("")) {
                                            // Drops the trailing comma, e.g. "12,9," becomes
                                            // "12,9", ready for the IN list.
                                            delstring = delstring.substring(0, delstring.length() - 1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                                // Any failure while scanning empties the list, so a partly built
                                // id list is never deleted.
                                delstring = "";
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                            // remove older entries for the same file that have no server log id
                            try {
                                if(!delstring.equals("")) {
                                    // The ids come from the _id column as longs, so they are
                                    // written into the statement directly rather than bound.
                                    db.execSQL(String.format("DELETE FROM %s WHERE %s in (%s)", "qsynclog", "_id", delstring));
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }
                }
                // Before retrying, the finished part of the batch is committed, the thread waits
                // 100 ms, and a new transaction is opened for the retries.
                if (cvRetry.size() > 0) {
                    if (inTransaction) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        inTransaction = false;
                        Thread.sleep(100);
                        db.beginTransaction();
                        inTransaction = true;
                    }
                    iterator = cvRetry.iterator();
                    while(iterator.hasNext()) {
                        ContentValues values = (ContentValues) iterator.next();
                        long logId = values.getAsLong("log_id");
                        String path = values.getAsString("filepath");
                        String localPath = values.getAsString("file_local_path");
                        int action = values.getAsInteger("action");
                        int isFolder = values.getAsInteger("is_folder");
                        int sync_type = values.getAsInteger("sync_type");
                        // Retries use CONFLICT_NONE; the result is only logged, so a log that
                        // fails again is dropped.
                        long insertRet = db.insertWithOnConflict("qsynclog", null, values, SQLiteDatabase.CONFLICT_NONE);
                        DebugLog.log(String.format("[SYNC] - retry.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                                                    from, insertRet, logId, path, localPath, action, isFolder, sync_type, values.getAsString("server_uid")));
                    }
                }
                // Reached only when nothing threw; if an exception skips this, endTransaction in
                // finally rolls back the current transaction, while retry batches already
                // committed above stay written.
                if (inTransaction) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (inTransaction) {
                    db.endTransaction();
                }
                // Closing here ends this call's use of the helper; the next method call reopens
                // it.
                close();
            }
        }
    }

    /**
     * Clears mark_deleted in OfflineFileInfoTable for the row matching server id, both uids,
     * folder and file name. Returns the number of rows changed, or 0 when none matched or the
     * update threw.
     */
    private int unMarkAsDeleted(SQLiteDatabase db, String target_unique_id, String nas_uid, String nasUserUid, String selectFolder, String name) {
        int ret_value = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("mark_deleted", 0);
                String selection = String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                        "server_unique_id","nas_uid","NasUserUid","from_path","file_name");
                ret_value = db.updateWithOnConflict("OfflineFileInfoTable", cv, selection,
                        new String[]{target_unique_id,nas_uid,nasUserUid,selectFolder,name},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret_value;
    }

    /**
     * Returns the highest _id among rows for the account, or -1 when nas_uid is null, nothing
     * matches or the query fails. When nasuseruid equals nas_uid only that value is matched; when
     * they differ either value is accepted in the nas_uid column; when nasuseruid is null the
     * account is ignored and rows are picked by sync type instead.
     */
    public long getLastQsyncLogdbId(String nas_uid, String nasuseruid) {
        if (nas_uid == null) {
            return -1;
        }
        long ret = -1;
        SQLiteDatabase db = getReadableDatabase();
        String selection = null;
        String selectionArgs[] = null;
        if(nasuseruid != null) {
            if(nasuseruid.equals(nas_uid)) {
                selection = "nas_uid=?";
                selectionArgs = new String[] {nas_uid};
            } else {
                selection = String.format("%s in (?, ?)", "nas_uid");
                selectionArgs = new String[] {nas_uid, nasuseruid};
            }
        } else {
            // The enum ordinals are integers, so they are written into the IN list directly and no
            // arguments are bound.
            selection = String.format("%s in (%d, %d, %d)", "sync_type",
                                        QCL_OfflineFileInfoDatabaseManager.SyncType.NOT_SYNC.ordinal(),
                                        QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(),
                                        QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal());
        }
        Cursor cursor = null;
        try {
            // Ordering by _id descending with a limit of 1 gives the largest id in one row.
            cursor = db.query("qsynclog", null, selection, selectionArgs, null, null, "_id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null)
            {
                close();
            }
        }
        return ret;
    }

    /**
     * Returns up to 50 rows with _id at or above lastDbId, folder syncs and other higher sync
     * types first, then oldest first within each type. The bound is inclusive, so the row at
     * lastDbId is returned again. The caller owns and must close the cursor; the database stays
     * open, and null comes back when nas_uid is null or the query throws.
     */
    public Cursor getQsyncLog(String nas_uid, String nasuseruid, long lastDbId) {
        if (nas_uid == null) {
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        String selection = null;
        String selectionArgs[] = null;
        if(nasuseruid != null) {
            if(nasuseruid.equals(nas_uid)) {
                selection = "nas_uid=? and _id>=?";
                selectionArgs = new String[] {nas_uid, String.valueOf(lastDbId)};
            } else {
                selection = String.format("%s in (?, ?) and %s >=?",
                        "nas_uid", "_id");
                selectionArgs = new String[] {nas_uid, nasuseruid, String.valueOf(lastDbId)};
            }
        } else {
            // With no user uid the account filter is dropped and every row from lastDbId on
            // qualifies.
            selection = String.format("%s >=?", "_id");
            selectionArgs = new String[] {String.valueOf(lastDbId)};
        }
        try {
            cursor = db.query("qsynclog", null, selection, selectionArgs, null, null, "sync_type DESC, _id ASC", "50");
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cursor;
    }

    /**
     * Removes every row carrying this server log id, returning how many were deleted, or 0 if the
     * delete threw.
     */
    public int deleteQsyncLog(long logId) {
        SQLiteDatabase db = getWritableDatabase();

        int ret = 0;

        synchronized (mDatabaseLock) {
            try {
                String whereClause = "log_id=?";
                String[] whereArgs = new String[]{String.valueOf(logId)};
                ret = db.delete("qsynclog", whereClause, whereArgs);
                DebugLog.log("deleteQsyncLog, logId:" + logId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return ret;
    }

    /**
     * Deletes rows for an account. An empty string means that part is not filtered on: both set
     * matches both columns, only one set matches that column, and both empty deletes nothing.
     */
    public void delete(String nasUid, String nasUserUid) {
        if (nasUid == null &&
                nasUserUid == null)
            return;

        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                String whereClause = "";
                String[] whereArgs = null;

                if (nasUid.equals("") == false && nasUserUid.equals("") == false)
                {
                    whereClause = "nas_uid=? and NasUserUid=?";
                    whereArgs = new String[]{nasUid, nasUserUid};
                    db.delete("qsynclog", whereClause, whereArgs);
                } else if (nasUid.equals("") == false && nasUserUid.equals("") == true) {
                    whereClause = "nas_uid=?";
                    whereArgs = new String[]{nasUid};
                    db.delete("qsynclog", whereClause, whereArgs);
                } else if (nasUid.equals("") == true && nasUserUid.equals("") == false) {
                    whereClause = "NasUserUid=?";
                    whereArgs = new String[]{nasUserUid};
                    db.delete("qsynclog", whereClause, whereArgs);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
        }

    }

    /**
     * Matches the remote filepath exactly, not file_local_path, together with the sync type's
     * ordinal.
     */
    public void deleteByFilePath(String filePath, QCL_OfflineFileInfoDatabaseManager.SyncType syncType) {
        if(filePath == null || syncType == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                String whereClause = "filepath =?" + " and " + "sync_type =?";
                String[] whereArgs = new String[]{filePath, String.valueOf(syncType.ordinal())};
                db.delete("qsynclog", whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
        }
    }

    /**
     * Returns true once the delete has run, even if no row matched, and false for a null id or an
     * exception; unlike the other methods it closes the database object instead of the helper.
     */
    public boolean deleteByServerUniqueId(String server_uid)
    {
        if (server_uid == null)
            return false;

        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                String whereClause = "server_uid=?";
                String[] whereArgs = new String[]{server_uid};
                db.delete("qsynclog", whereClause, whereArgs);
                return true;
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                return false;
            }
            finally
            {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Clears every folder-sync log regardless of account.
     */
    public void deleteAllFolderSync()
    {
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                String whereClause = "sync_type=?";
                String[] whereArgs = new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())};

                db.delete("qsynclog", whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
        }
    }

    /**
     * Clears every offline-browse log regardless of account.
     */
    public void deleteAllOfflineBrowse()
    {
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                String whereClause = "sync_type=?";
                String[] whereArgs = new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal())};

                db.delete("qsynclog", whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
        }
    }

}
