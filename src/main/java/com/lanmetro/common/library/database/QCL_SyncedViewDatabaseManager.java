/*
 * Keeps a SQLite table of synced-view entries, each keyed by a server id, a NAS id, a NAS user id,
 * a source path and a file name, and lets callers insert, update, rename, count, query and prune
 * those rows. Most write methods get a writable database and run one statement while holding
 * mDatabaseLock. They print and swallow any exception and call close() in a finally block, so each
 * call opens and closes its own connection. Single-file queries, existence checks and per-server
 * deletes are handed to base-class helpers along with a fresh descriptor object. Folder-sync rows
 * are told apart by folder_sync_type, which stores an ordinal of
 * QCL_OfflineFileInfoDatabaseManager.SyncType.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class QCL_SyncedViewDatabaseManager extends QCL_QsyncBaseDatabase
{
    /**
     * Binds this manager to the database named synced_view_db at schema version 5, passing null as
     * the third argument.
     */
    public QCL_SyncedViewDatabaseManager(Context context)
    {
        super(context, "synced_view_db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creates the table only if it is absent. Rows inserted without folder_sync_type get 0
        // from the column default.
        synchronized (mDatabaseLock)
        {
            db.execSQL("CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // Runs the same create-if-absent statement on every open, so the table is recreated if an
        // existing database file lacks it. Keep this statement identical to the one in onCreate.
        synchronized (mDatabaseLock)
        {
            db.execSQL("CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);");
        }
    }

    /**
     * Removes rows matching all five keys exactly and returns how many were deleted, or 0 if the
     * delete throws. Here serverUniqueId is compared with server_unique_id, while the two-argument
     * delete and both update methods compare their serverUniqueId argument with nas_uid.
     */
    public int delete(String serverUniqueId, String nasId, String nasUserId, String path, String fileName)
    {
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;

        synchronized (mDatabaseLock)
        {
            try
            {
                // Produces "server_unique_id =? and nas_uid =? and NasUserUid =? and from_path =?
                // and file_name =?", so the argument array below must keep that column order.
                String whereClause = String.format("%s =? and %s =? and %s =? and %s =? and %s =?", "server_unique_id", "nas_uid", "NasUserUid", "from_path", "file_name");
                result = db.delete("SyncedViewInfoTable", whereClause, new String[] {serverUniqueId, nasId, nasUserId, path, fileName});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
            return result;
        }
    }

    /**
     * Deletes by the local to_path rather than the server-side from_path and returns the deleted
     * count, or 0 on exception. For a folder, fileName is ignored; for a file, to_path and
     * file_name must both match exactly.
     */
    public int deleteByLocalPath(boolean isFolder, String nasId, String nasUserId, String localPath, String fileName)
    {
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;

        synchronized (mDatabaseLock)
        {
            try
            {
                // The prefix gets no separator appended, so localPath "/sdcard/A" becomes the
                // pattern "/sdcard/A%", which also matches a to_path of "/sdcard/AB/x".
                if(isFolder)
                    result = db.delete("SyncedViewInfoTable", "nas_uid=? and NasUserUid=? and to_path like ?", new String[] {nasId, nasUserId, localPath + "%"});
                else
                    result = db.delete("SyncedViewInfoTable", "nas_uid=? and NasUserUid=? and to_path=? and file_name=?", new String[] {nasId, nasUserId, localPath, fileName});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
            return result;
        }
    }

    /**
     * Deletes by NAS id and user id, with serverUniqueId compared against nas_uid. It returns
     * nothing, and exceptions are only printed.
     */
    public void delete(String serverUniqueId, String nasUserId)
    {
        if(serverUniqueId != null || nasUserId != null)
        {
            SQLiteDatabase db = getWritableDatabase();

            synchronized (mDatabaseLock)
            {
                try
                {
                    // An empty string acts as a wildcard. With ("n1", "u1") both columns must
                    // match, with ("n1", "") every row for nas_uid n1 goes, and with ("", "u1")
                    // every row for NasUserUid u1 goes across all NAS ids. With ("", "") nothing
                    // is deleted.
                    if (!serverUniqueId.equals("") && !nasUserId.equals(""))
                        db.delete("SyncedViewInfoTable", "nas_uid=? and NasUserUid=?", new String[] {serverUniqueId, nasUserId});
                    else if (!serverUniqueId.equals("") && nasUserId.equals(""))
                        db.delete("SyncedViewInfoTable", "nas_uid=?", new String[] {serverUniqueId});
                    else if (serverUniqueId.equals("") && !nasUserId.equals(""))
                        db.delete("SyncedViewInfoTable", "NasUserUid=?", new String[] {nasUserId});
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

    /**
     * A null where clause removes every row but keeps the table. Because the key is AUTOINCREMENT,
     * new _id values keep counting up from the old highest id.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                db.delete("SyncedViewInfoTable", null, null);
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
     * CONFLICT_REPLACE replaces a row that collides on a unique constraint. In this schema only
     * _id is unique, so replacement happens only when values carries an existing _id; otherwise
     * each call adds a row, even for the same file. Values lacking server_unique_id, file_name or
     * extension break the not-null rule, so the exception is printed and nothing is inserted.
     */
    public void insert(ContentValues values)
    {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                db.insertWithOnConflict("SyncedViewInfoTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
     * Updates every row whose nas_uid equals serverUniqueId and whose NasUserUid equals nasUserId.
     * When setCompleteTime is true, complete_time is set to the current UTC time and put into the
     * caller's ContentValues, so that object still holds it after the call.
     */
    public void update(ContentValues contentValues, String serverUniqueId, String nasUserId, boolean setCompleteTime)
    {
        if(serverUniqueId != null || nasUserId != null)
        {
            if (setCompleteTime)
                contentValues.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
            SQLiteDatabase db = getWritableDatabase();
            synchronized (mDatabaseLock)
            {
                try
                {
                    db.updateWithOnConflict("SyncedViewInfoTable", contentValues, "nas_uid=? and NasUserUid=?", new String[] {serverUniqueId, nasUserId}, SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * Narrows the update to one file by also matching file_name and from_path. Returns the number
     * of rows changed, or 0 on exception. As in the four-argument update, complete_time is written
     * into the caller's ContentValues when setComplete is true.
     */
    public int update(ContentValues contentValues, String serverUniqueId, String nasUserId, String path, String fileName, boolean setComplete)
    {
        int result = 0;
        if(setComplete)
            contentValues.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                // The argument order follows the where clause, so fileName is bound before path
                // even though path comes first in the parameter list.
                result = db.updateWithOnConflict("SyncedViewInfoTable", contentValues, "nas_uid=? and NasUserUid=? and file_name=? and from_path=?", new String[] {serverUniqueId, nasUserId, fileName, path}, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
            return result;
        }
    }

    /**
     * Hands the full-table read to the base class with a QCL_SyncedViewDatabase descriptor and
     * returns its cursor.
     */
    public Cursor queryAll()
    {
        QCL_SyncedViewDatabase selectQuery = new QCL_SyncedViewDatabase();
        return basequeryAll(selectQuery);
    }

    /**
     * Counts the rows for a NAS id and user id, or the whole table when both are null, by running
     * a query and reading Cursor.getCount(). Returns -1 if the query throws or yields no cursor.
     * The file_name ordering does not affect the count.
     */
    public int getCount(String serverUniqueId, String nasUserId)
    {
        SQLiteDatabase db = getReadableDatabase();
        int count = -1;

        {
            Cursor cursor = null;
            try
            {
                if(serverUniqueId != null || nasUserId != null)
                {
                    cursor = db.query("SyncedViewInfoTable", null, "nas_uid=? and NasUserUid=?", new String[] {serverUniqueId, nasUserId}, null, null, "file_name ASC");
                }
                else
                {
                    cursor = db.query("SyncedViewInfoTable", null, null, null, null, null, "file_name ASC");
                }
                if (cursor != null)
                    count = cursor.getCount();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the cursor before the database so the count is already read before either
                // resource is released.
                if (cursor != null)
                    cursor.close();
                close();
            }
            return count;
        }
    }

    /**
     * Holds mDatabaseLock only while the base class builds and returns the cursor, not while the
     * caller reads from it.
     */
    public Cursor query(String serverUniqueId, String nasUserId, String fromPath, String fileName)
    {
        synchronized (mDatabaseLock)
        {
            QCL_SyncedViewDatabase selectQuery = new QCL_SyncedViewDatabase();
            return basequery(selectQuery, serverUniqueId, nasUserId, fromPath, fileName);
        }
    }

    /**
     * Passes serverName along with the five file keys to the base-class existence check, using a
     * QCL_SyncedViewDatabase descriptor.
     */
    public boolean queryFileExist(String serverUniqueId, String nasUserId, String serverName, String path, String fileName)
    {
        QCL_SyncedViewDatabase selectQuery = new QCL_SyncedViewDatabase();
        return basequeryFileExist(selectQuery, serverUniqueId, nasUserId, serverName, path, fileName);
    }

    /**
     * Hands deletion of this server's rows to the base class under mDatabaseLock, passing a
     * QCL_QsyncTransferDatabase descriptor.
     */
    public boolean deleteByServerUniqueId(String serverUniqueId)
    {
        synchronized (mDatabaseLock)
        {
            QCL_QsyncTransferDatabase deleteQuery = new QCL_QsyncTransferDatabase();
            return baseDeleteByServerUnqiueId(deleteQuery, serverUniqueId);
        }
    }

    public void deleteAllFolderSync()
    {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                // The stored value is the enum ordinal, so reordering the SyncType constants would
                // change which rows this deletes.
                db.delete("SyncedViewInfoTable", "folder_sync_type=?", new String[] {String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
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
     * Renames a directory by rewriting from_path and to_path of every row for this server and sync
     * type whose to_path starts with oldToPathPrefix; returns the count from the last update.
     */
    public int renameDirectory(String serverUniqueId, String oldFromPathPrefix, String oldFromPath, String toFromPath, String oldToPathPrefix, String toToPath, QCL_OfflineFileInfoDatabaseManager.SyncType syncType)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            Cursor cursor = null;
            try
            {
                // The LIKE pattern appends % to oldToPathPrefix, so a row matches only when to_path
                // starts with that prefix.
                cursor = db.query("SyncedViewInfoTable", null, "server_unique_id=? and folder_sync_type=? and to_path like ?", new String[] {serverUniqueId, String.valueOf(syncType.ordinal()), oldToPathPrefix + "%"}, null, null, "file_name ASC");
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            int columnId = cursor.getInt(cursor.getColumnIndex("_id"));
                            String columnFromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                            String columnToPath = cursor.getString(cursor.getColumnIndex("to_path"));

                            String newFromPath = columnFromPath.replace(oldFromPath, toFromPath);
                            // String.replace swaps every occurrence, not only the leading one.
                            // With oldToPathPrefix "/s/old/" and toToPath "/s/new/", a to_path of
                            // "/s/old/a/" becomes "/s/new/a/".
                            String newToPath = columnToPath.replace(oldToPathPrefix, toToPath);

                            // Rows whose from_path already starts with oldFromPathPrefix keep
                            // their paths and are not updated; only the other matches are
                            // rewritten.
                            boolean isTargetDirectoryPath = columnFromPath.startsWith(oldFromPathPrefix);
                            ContentValues cv = new ContentValues();
                            if (!isTargetDirectoryPath)
                            {
                                cv.put("from_path", newFromPath);
                                cv.put("to_path", newToPath);
                            }
                            // cv stays empty for rows skipped above, so they get no update and
                            // leave result unchanged. Each update is keyed by _id, so only the row
                            // just read changes.
                            if (cv.size() > 0)
                                result = db.updateWithOnConflict("SyncedViewInfoTable", cv, "server_unique_id=? and folder_sync_type=? and _id=?", new String[] {serverUniqueId, String.valueOf(syncType.ordinal()), String.valueOf(columnId)}, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                        while (cursor.moveToNext());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception sets the return value to 0, even if earlier rows were already
                // rewritten. No transaction is used, so those earlier updates stay in place.
                result = 0;
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
                close();
            }
            return result;
        }
    }

    /**
     * Changes only file_name, for the row whose to_path equals fromPath; despite its name,
     * fromPath is compared with to_path. Returns the rows changed, or 0 on exception.
     */
    @Deprecated
    public int renameFile(String serverUniqueId, String fromPath, String oldFileName, String newFileName, QCL_OfflineFileInfoDatabaseManager.SyncType syncType)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("file_name", newFileName);
                result = db.updateWithOnConflict("SyncedViewInfoTable", cv, "server_unique_id=? and folder_sync_type=? and to_path=? and file_name=?", new String[] {serverUniqueId, String.valueOf(syncType.ordinal()), fromPath, oldFileName}, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }

            return result;
        }
    }

    /**
     * Finds the row by its old to_path (oldFromPath) and old file name, then writes newFileName,
     * sets from_path to fromPath and sets to_path to toFromPath. Returns the rows changed, or 0 on
     * exception.
     */
    public int renameFile(String serverUniqueId, String fromPath, String oldFromPath, String toFromPath, String oldFileName, String newFileName, QCL_OfflineFileInfoDatabaseManager.SyncType syncType)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("file_name", newFileName);
                cv.put("from_path", fromPath);
                cv.put("to_path", toFromPath);
                result = db.updateWithOnConflict("SyncedViewInfoTable", cv, "server_unique_id=? and folder_sync_type=? and to_path=? and file_name=?", new String[] {serverUniqueId, String.valueOf(syncType.ordinal()), oldFromPath, oldFileName}, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }

            return result;
        }
    }

    // delete redundant duplicated item recorded in internal DB
    public void reOrganizeTable(final String fromPath, final String fileName, final String serverDeviceId, final String userId, final String localId)
    {
        // A duplicate group shares from_path, file_name and server_unique_id, with nas_uid bound
        // to userId and NasUserUid bound to localId.
        String s1 = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
        // Keeps the row with the greatest non-empty modify_time and deletes the rest of the group.
        // For example, with _id 3 at "a", _id 5 at "b" and _id 8 at "", the subquery picks 5, so
        // rows 3 and 8 are deleted. If no row has a non-empty modify_time, the subquery returns
        // nothing, "_id != NULL" is never true, and nothing is deleted.
        String s2 = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)", "SyncedViewInfoTable", s1, "SyncedViewInfoTable", s1, "modify_time", "modify_time");
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try
            {
                // the where clause appears twice, so its arguments are bound twice
                db.execSQL(s2, new Object[] {fromPath, fileName, serverDeviceId, userId, localId, fromPath, fileName, serverDeviceId, userId, localId});
            }
            catch (Exception ex)
            {
                // failures are ignored
            }
        }
    }
}
