/*
 * Stores and looks up per-file records in one SQLite table, OfflineFileInfoTable, keyed by
 * server_unique_id, nas_uid, NasUserUid, from_path or to_path and file_name, plus two views over
 * it. Each write method gets the writable database, runs its statement while holding
 * mDatabaseLock, and calls close() in finally, so the next call opens the database again. Several
 * read methods return the open Cursor, and the caller must close it. The folder_sync_type column
 * holds a SyncType ordinal, which splits rows into folder-sync and offline-browse sets. When both
 * nas_uid and NasUserUid are null, most reads drop all row filters.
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

import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;

public class QCL_OfflineFileInfoDatabaseManager extends QCL_QsyncBaseDatabase{
	public static class OfflineTableDef{
        public static final int TODO_AT_CONNECTED_NONE = 0;
        public static final int TODO_AT_CONNECTED_MODIFY = 1;
        public static final int TODO_AT_CONNECTED_RENAME = 2;
        public static final int TODO_AT_CONNECTED_CREATE = 3;
        public static final int TODO_AT_CONNECTED_DELETE = 4;

    }

    /**
     * The ordinal of each constant is what goes into folder_sync_type (NOT_SYNC=0, FOLDER_SYNC=1,
     * OFFLINE_BROWSE=2). Reordering or inserting constants would change which stored rows each
     * value matches.
     */
    public enum SyncType {
        NOT_SYNC, FOLDER_SYNC, OFFLINE_BROWSE
    }

	public QCL_OfflineFileInfoDatabaseManager(Context context) {
        // The database name and version come from QCL_SQLiteDatabaseManager, so this table lives
        // in that default database file.
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), /* name */
                null, /* factory */
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context) /* version */
        );
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        // The table uses CREATE ... if not exists, so running it again is harmless. A failure to
        // create the views is printed and swallowed, so the table still counts as created.
        synchronized (mDatabaseLock) {
            String sqlCreateOFFLINE_FILEINFO_TABLE_SQL = "CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, parent_dir text, old_path text, task_status text, task_action text, task_todo text, content_type text, link_id text, duration text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, network_policy text, overwrite_policy text, conflict_policy text, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, time_used DATETIME, mark_deleted INTEGER default 0, setOffline INTEGER default 0, folder_sync_type INTEGER default 0);";
            db.execSQL(sqlCreateOFFLINE_FILEINFO_TABLE_SQL);
            try {
                db.execSQL(QCL_OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);
                db.execSQL(QCL_OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * SQLiteOpenHelper calls onCreate only when the database file is first made. Repeating the
     * same statements here adds the table and views on every open, even when the file was created
     * without them.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            String sqlCreateOFFLINE_FILEINFO_TABLE_SQL = "CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, parent_dir text, old_path text, task_status text, task_action text, task_todo text, content_type text, link_id text, duration text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, network_policy text, overwrite_policy text, conflict_policy text, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, time_used DATETIME, mark_deleted INTEGER default 0, setOffline INTEGER default 0, folder_sync_type INTEGER default 0);";
            db.execSQL(sqlCreateOFFLINE_FILEINFO_TABLE_SQL);
            try {
                db.execSQL(QCL_OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);
                db.execSQL(QCL_OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public int markAsDeleted(String serverUniqueId, String nas_uid, String nasUserUid,
                         String path, String fileName){
        int result = 0;
        // The database is opened before the lock is taken. The result stays 0 if the update
        // throws. The five-column match is exact, so null arguments cannot match a row.
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues args = new ContentValues();
                args.put("mark_deleted", 1);
                // The row is only flagged by setting mark_deleted to 1. It stays in the table, and
                // the return value is the number of rows changed.
                result = mDb.updateWithOnConflict("OfflineFileInfoTable", args,
                        String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path",
                                "file_name" ),
                        new String[]{serverUniqueId, nas_uid, nasUserUid, path, fileName},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return result;
    }

    public int delete(String serverUniqueId, String nas_uid, String nasUserUid, String path, String fileName) {
        int result = 0;
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Matches on from_path (the remote side), while deleteByLocalPath matches on
                // to_path.
                result = mDb.delete("OfflineFileInfoTable",
                        String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path",
                                "file_name" ),
                        new String[]{serverUniqueId, nas_uid, nasUserUid, path, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return result;
    }
    
	public int deleteByLocalPath(boolean isOfflineBrowse, String nas_uid, String nasUserUid, String path, String fileName) {
		int result = 0;
		SQLiteDatabase mDb = getWritableDatabase();
		synchronized (mDatabaseLock) {
			try {
				// In offline-browse mode, every row whose to_path starts with path is removed and
				// fileName is ignored. For example, path "/x/" removes both "/x/a" and "/x/b/c".
				if(isOfflineBrowse) {
					result = mDb.delete("OfflineFileInfoTable", "nas_uid=? and NasUserUid=? and to_path like ?",
							new String[] {nas_uid, nasUserUid, path + "%"});
				}
				else {
					result = mDb.delete("OfflineFileInfoTable", "nas_uid=? and NasUserUid=? and to_path=? and file_name=?",
							new String[] {nas_uid, nasUserUid, path, fileName});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
		return result;
	}

	/**
	 * Removes all rows for an account. If one uid is an empty string, only the other uid is
	 * matched. If both are empty, nothing is deleted.
	 */
	public void delete(String nas_uid, String nasUserUid){
		if(nas_uid != null || nasUserUid != null)
		{
			SQLiteDatabase mDb = getWritableDatabase();
			synchronized (mDatabaseLock) {
				try {
					// The three branches cover the empty-string combinations. When both strings
					// are empty, no branch runs.
					if(!nas_uid.equals("") && !nasUserUid.equals(""))
						mDb.delete("OfflineFileInfoTable", "nas_uid=? and NasUserUid=?", new String[] {nas_uid, nasUserUid});
					else if(!nas_uid.equals("") && nasUserUid.equals(""))
						mDb.delete("OfflineFileInfoTable", "nas_uid=?", new String[] {nas_uid});
					else if(nas_uid.equals("") && !nasUserUid.equals(""))
						mDb.delete("OfflineFileInfoTable", "NasUserUid=?", new String[] {nasUserUid});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mDb != null) {
						close();
					}
				}
			}
		}
	}

    /**
     * Same uid rules as delete(nas_uid, nasUserUid), but limited to rows whose folder_sync_type
     * equals type.ordinal().
     */
    public void deleteByFolderSyncType(String nas_uid, String nasUserUid, SyncType type) {
        if (nas_uid != null || nasUserUid != null) {
            SQLiteDatabase mDb = getWritableDatabase();
            synchronized (mDatabaseLock) {
                try {
                    if (!nas_uid.equals("") && !nasUserUid.equals(""))
                        mDb.delete("OfflineFileInfoTable", "nas_uid=? and NasUserUid=? and folder_sync_type=?",
                                new String[]{nas_uid, nasUserUid, String.valueOf(type.ordinal())});
                    else if (!nas_uid.equals("") && nasUserUid.equals(""))
                        mDb.delete("OfflineFileInfoTable", "nas_uid=? and folder_sync_type=?",
                                new String[]{nas_uid, String.valueOf(type.ordinal())});
                    else if (nas_uid.equals("") && !nasUserUid.equals(""))
                        mDb.delete("OfflineFileInfoTable", "NasUserUid=? and folder_sync_type=?",
                                new String[]{nasUserUid, String.valueOf(type.ordinal())});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }
    }

	public void deleteAll() {
		SQLiteDatabase mDb = getWritableDatabase();
		synchronized (mDatabaseLock) {
			try {
				// A null where clause removes every row in the table, across all accounts and sync
				// types.
				mDb.delete("OfflineFileInfoTable", null,null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
	}
	
	public void insert(ContentValues initialValues) {
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the
                // old row instead of failing. Errors are printed and not reported to the caller.
                mDb.insertWithOnConflict("OfflineFileInfoTable", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }
	
	public void update(ContentValues values ,String nas_uid, String nasUserUid, boolean isSetComplete){
		if(nas_uid != null || nasUserUid != null)
		{
            // Adds complete_time to the caller's own ContentValues, so the caller's object changes
            // too.
            if (isSetComplete)
                values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
			// This check runs after the complete_time put, so it can only return early when
			// isSetComplete is false and values is empty. In that case the database is never
			// opened.
			if (values.keySet().isEmpty())
				return;
			SQLiteDatabase mDb = getWritableDatabase();
			synchronized (mDatabaseLock) {
				try {
                    // Updates every row of the account, not one file.
                    mDb.updateWithOnConflict("OfflineFileInfoTable", values, "nas_uid=? and NasUserUid=?", new String[] {nas_uid, nasUserUid},
                            SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					close();
				}
			}
		}
	}

    public int update(ContentValues values, String nas_uid, String nasUserUid ,String path, String fileName, boolean isSetComplete)
    {
        int result = 0;
        if (isSetComplete)
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The order of the bound arguments (fileName, then path) follows the order of the
                // placeholders (file_name, then from_path).
                result = mDb.updateWithOnConflict("OfflineFileInfoTable", values, "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                        new String[]{nas_uid, nasUserUid, fileName, path},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return result;
    }
	
	/**
	 * Counts rows by fetching them all and reading cursor.getCount(). Returns -1 on an exception.
	 */
	public int getCount(String nas_uid, String nasUserUid){
		Cursor cursor = null;
        int result = -1;
        SQLiteDatabase db = getReadableDatabase();
        try {
            if (db != null) {
            	 // With both uids null, every row in the table is counted. Otherwise both uids
            	 // must match exactly.
            	 if(nas_uid == null && nasUserUid == null)
            		 cursor = db.query("OfflineFileInfoTable", null, null, null, null, null, "file_name ASC");
            	 else
            		 cursor = db.query("OfflineFileInfoTable", null, "nas_uid=? and NasUserUid=?",
	                    		new String[] {nas_uid, nasUserUid}, null, null, null);
            }
            if (cursor != null)
                result = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
            return -1;
        } finally {
        	if (cursor != null) {
            	cursor.close();
            }
            close();
		}
		return result;
	}

    public int getOfflineCount(String nas_uid, String nasUserUid){
        Cursor cursor = null;
        int result = -1;
        SQLiteDatabase db = getReadableDatabase();
        try {
           // The OFFLINE_BROWSE ordinal is formatted straight into the SQL, while the uids are
           // bound. The count column is aliased "_id" in both branches.
           String sql = nas_uid == null && nasUserUid == null
                   ? String.format("select count(%s) as %s from %s where %s = %d", "_id", "_id", "OfflineFileInfoTable", "folder_sync_type", SyncType.OFFLINE_BROWSE.ordinal())
                   :String.format("select count(%s) as %s from %s where %s = %d and %s = ? and %s = ?",
                           "_id", "_id", "OfflineFileInfoTable",
                           "folder_sync_type", SyncType.OFFLINE_BROWSE.ordinal(),
                           "nas_uid", "NasUserUid");
            String[] selectionArgs = nas_uid == null && nasUserUid == null
                    ? null
                    : new String[]{nas_uid, nasUserUid};
            cursor = db.rawQuery(sql, selectionArgs);
            // A count query returns a single row, so moveToFirst succeeds. The -1 start value only
            // survives when the cursor is null or an exception occurs.
            if(cursor != null && cursor.moveToFirst())
               result =  cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            DebugLog.log(e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    /**
     * Collects the PathPrefix column of view_offlineFileInfoTable_PathPrefix. The HashSet drops
     * duplicate prefixes. On an error, the set holds whatever was read before the failure and may
     * be empty.
     */
    public HashSet<String> getOfflinePathPrefix(){
        Cursor cursor = null;
        HashSet<String> result = new HashSet<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String sql = String.format("Select * from %s", "view_offlineFileInfoTable_PathPrefix");
            cursor = db.rawQuery(sql, null);
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("PathPrefix")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    public Cursor queryAll() {
        // Delegates to the base helper with a QCL_OfflineFileInfoDatabase instance. The returned
        // cursor is owned by the caller.
        return basequeryAll(new QCL_OfflineFileInfoDatabase());
	}
    /**
     * Shortcut for the offline-browse list with no grouping.
     */
    public Cursor queryOfflineList(String server_unique_id, String nas_uid, String nasUserUid){
        return queryOfflineList(server_unique_id, nas_uid, nasUserUid, null);
    }
    public Cursor queryOfflineList(String server_unique_id, String nas_uid, String nasUserUid, String groupBy){
        return queryList(server_unique_id, nas_uid, nasUserUid, groupBy, SyncType.OFFLINE_BROWSE);
    }

    /**
     * Returns an open cursor over one sync type, sorted by file_name, with groupBy passed to
     * SQLite unchanged. The caller must close it.
     */
    private Cursor queryList(String server_unique_id, String nas_uid, String nasUserUid, String groupBy, SyncType syncType) {

        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();

        // With both uids null, server_unique_id is ignored too, and rows of that sync type from
        // all accounts are returned.
        if (nas_uid == null && nasUserUid == null)
            cursor = db.query("OfflineFileInfoTable", null, "folder_sync_type=?", new String[] {String.valueOf(syncType.ordinal())}, groupBy, null, "file_name ASC");
        else
            cursor = db.query("OfflineFileInfoTable", null, String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "nas_uid", "NasUserUid", "folder_sync_type"),
                    new String[] {server_unique_id, nas_uid, nasUserUid, String.valueOf(syncType.ordinal())}, groupBy, null,
                    "file_name ASC");
        return cursor;
    }
    /**
     * Counts non-folder rows in one from_path whose task_status is not in notInIds. Returns 0 both
     * on an error and when nothing matches.
     */
    public long queryFolderIncompleteCounts(String fromPath, String notInIds, String server_unique_id, String nas_uid, String nasUserUid){
        long incompleteCounts = 0;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            // notInIds is a ready-made list of task statuses inserted as is
            String sql = String.format("select count(%s) as %s from %s where %s = ? and %s Not in (%s) and %s != 'Folder' and %s=? and %s=? and %s=? ",
                    "_id", "incompleteCount",
                    "OfflineFileInfoTable", "from_path",
                    "task_status", notInIds,
                    "content_type",
                    "server_unique_id",
                    "nas_uid",
                    "NasUserUid");
            cursor = db.rawQuery(sql, new String[] {fromPath, server_unique_id, nas_uid, nasUserUid});
            if(cursor != null && cursor.moveToFirst())
            		incompleteCounts = cursor.getLong(cursor.getColumnIndex("incompleteCount"));
        }catch(Exception ex){
            DebugLog.log(ex);
            return 0;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return incompleteCounts;
    }
	
	public Cursor query(String server_unique_id, String nas_uid, String nasUserUid, String order){
		return basequery(new QCL_OfflineFileInfoDatabase(), server_unique_id, nas_uid, nasUserUid, order);
	}

    /**
     * Returns an open cursor over the team-folder view, or null on error. With both uids null, no
     * filter is applied.
     */
    public synchronized Cursor queryOfflineFileInfoTeamFolder(String server_unique_id, String nas_uid, String nasUserUid){
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {

            if (nas_uid == null && nasUserUid == null)
                cursor = db.query("view_offlineFileInfoTableTeamFolder", null, null, null, null, null, null);
            else
                cursor = db.query("view_offlineFileInfoTableTeamFolder", null, String.format("%s=? and %s=? and %s=?", "server_unique_id", "nas_uid", "NasUserUid"), new String[]{server_unique_id, nas_uid, nasUserUid}, null, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }
    /**
     * Returns the items directly in path. A row matches when from_path equals path or parent_dir
     * equals path. The cursor is left open for the caller.
     */
    public synchronized Cursor queryByFolder(String server_unique_id, String nas_uid, String nasUserUid, String path) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {

            if (nas_uid == null && nasUserUid == null)
                cursor = db.query("OfflineFileInfoTable", null, null, null, null, null, "file_name ASC");
            else
                cursor = db.query("OfflineFileInfoTable", null, String.format("%s=? and %s=? and %s=? and (%s=? or %s=?)", "server_unique_id", "nas_uid", "NasUserUid", "from_path", "parent_dir"), new String[]{server_unique_id, nas_uid, nasUserUid, path, path},
                        null, null, "file_name ASC");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }
    /**
     * Prefix match on from_path, so "/a/" returns rows under "/a/" at any depth. Any "%" or "_" in
     * path also acts as a wildcard.
     */
    public synchronized Cursor queryByStartWithFolder(String server_unique_id, String nas_uid, String nasUserUid, String path) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {

            if (nas_uid == null && nasUserUid == null)
                cursor = db.query("OfflineFileInfoTable", null, null, null, null, null, "file_name ASC");
            else
                cursor = db.query("OfflineFileInfoTable", null, String.format("%s=? and %s=? and %s=? and %s like ?", "server_unique_id", "nas_uid", "NasUserUid", "from_path"), new String[]{server_unique_id, nas_uid, nasUserUid, path + "%"},
                        null, null, "file_name ASC");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }

    @Deprecated
    public synchronized Cursor queryByNasFolder(String nasUid, String nasUserUid, String folderPath) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            String sql = (nasUid == null && nasUserUid == null)
                    ? "select * from OfflineFileInfoTable where (from_path = ? or (content_type = 'Folder' and from_path like ? and from_path not like ?))"
                    : "select * from OfflineFileInfoTable where nas_uid = ? and NasUserUid = ? and (from_path = ? or (content_type = 'Folder' and from_path like ? and from_path not like ?))";
            // For folderPath "/A/", the patterns are "/A/%/" and "/A/%/%/". Folder "/A/B/" matches
            // the first pattern and not the second, so it is returned. "/A/B/C/" matches both, so
            // it is excluded. The result is the rows in the folder plus the folder rows one level
            // down.
            String[] selectionArgs = (nasUid == null && nasUserUid == null)
                    ? new String[]{folderPath, folderPath + "%/", folderPath + "%/%/"}
                    : new String[]{nasUid, nasUserUid, folderPath, folderPath + "%/", folderPath + "%/%/"};
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }

    /**
     * Delegates to the base existence check and, unlike queryFileExist, does not filter on
     * setOffline.
     */
    public boolean queryFileExistIgnoreEnable(String serverUniqueId, String nasUid, String nasUserUid ,String path, String fileName) {
    	return basequeryFileExist(new QCL_OfflineFileInfoDatabase(), serverUniqueId, nasUid, nasUserUid, path, fileName);
    }
	/**
	 * True only when a matching row also has setOffline = "1". With both uids null, the filter is
	 * dropped, so any row in the table makes the result true.
	 */
	public boolean queryFileExist(String serverUniqueId, String nas_uid, String nasUserUid ,String path, String fileName) {
        Cursor cursor = null;
        int result = -1;
        SQLiteDatabase db = getReadableDatabase();
        try {
            if (nas_uid == null && nasUserUid == null)
                cursor = db.query("OfflineFileInfoTable", null, null, null, null, null, "file_name ASC");
            else
                cursor = db.query("OfflineFileInfoTable", null, String.format("%s=? and %s=? and %s=? and %s=? and %s=? and %s=?", 
                		"server_unique_id", 
                		"nas_uid", "NasUserUid", "file_name"
                		, "from_path", "setOffline"),
                		new String[] {serverUniqueId, nas_uid, nasUserUid, fileName, path, "1"}, null, null, "file_name ASC");
            if (cursor != null)
                result = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
        	if (cursor != null) {
            	cursor.close();
            }
            close();
		}
		return (result > 0);
	}
	
	public boolean deleteByServerUniqueId(String server_unique_id){
		synchronized (mDatabaseLock) {
			// The base delete runs while this class holds mDatabaseLock.
			return baseDeleteByServerUnqiueId(new QCL_OfflineFileInfoDatabase(), server_unique_id);
		}
	}

    /**
     * Removes FOLDER_SYNC rows for all servers and accounts. Offline-browse rows are kept.
     */
    public void deleteAllFolderSync() {
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                mDb.delete("OfflineFileInfoTable", "folder_sync_type=?",new String[] {String.valueOf(SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Moves every row under localFatherFullpath to the new directory paths and returns the change
     * count of the last updated row only (0 or 1). It returns 0 when no rows match or an exception
     * occurs.
     */
    public int renameDirectory(String server_unique_id, String rootPath, String fatherFullPath, String newFatherfolderFullpath, String localFatherFullpath, String newLocalDictoryPath, SyncType syncType) {
        int result = 0 ;
        Cursor cursor = null;
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The LIKE pattern appends "%" to localFatherFullpath, so a row matches only
                // when to_path starts with that text. Any "%" or "_" inside the path also acts
                // as a wildcard.
                cursor = mDb.query("OfflineFileInfoTable", null,
                        "server_unique_id=? and folder_sync_type=? and to_path like ?",
                        new String[]{server_unique_id, String.valueOf(syncType.ordinal()), localFatherFullpath + "%"}, null, null, "file_name ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        boolean isRootItem = false;
                        int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                        String itemFromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                        String itemToPath = cursor.getString(cursor.getColumnIndex("to_path"));
                        String itemParentDir = cursor.getString(cursor.getColumnIndex("parent_dir"));
                        // String.replace changes every occurrence, not only the leading one. For
                        // example, fatherFullPath "/A/" to "/B/" turns "/A/x/" into "/B/x/".
                        String newFromPath = itemFromPath.replace(fatherFullPath, newFatherfolderFullpath);
                        String newToPath = itemToPath.replace(localFatherFullpath, newLocalDictoryPath);
                        if (itemParentDir != null && !itemParentDir.isEmpty()) {
                            itemParentDir = itemParentDir.replace(fatherFullPath, newFatherfolderFullpath);
                        }
                        // Rows under rootPath keep their from_path and to_path. Only parent_dir is
                        // rebuilt, as the directory above from_path. For example, "/R/A/" gives
                        // "/R/A", then "/R/".
                        if (itemFromPath.startsWith(rootPath)) {
                            itemParentDir = FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(itemFromPath));
                            isRootItem = true;
                        }
                        ContentValues args = new ContentValues();
                        if (!isRootItem) {
                            args.put("from_path", newFromPath);
                            args.put("to_path", newToPath);
                        }
                        args.put("parent_dir", itemParentDir);
                        // Each row is updated by its own _id, so one row's change cannot affect
                        // another row's match.
                        result = mDb.updateWithOnConflict("OfflineFileInfoTable", args,
                                "server_unique_id=? and folder_sync_type=? and _id=?",
                                new String[]{server_unique_id, String.valueOf(syncType.ordinal()), String.valueOf(itemId)}, SQLiteDatabase.CONFLICT_REPLACE);
                    }while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // finally still runs before this return, closing the cursor and the database.
                return 0;
            } finally {
                if(cursor != null)
                    cursor.close();
                close();
            }
        }
        return result;
    }
    /**
     * Finds the row by its old to_path (toPath) and dbFileName, then sets the new name, from_path
     * and to_path in one update. Returns the number of rows changed.
     */
    public int renameFile(String server_unique_id, String fromPath, String toPath, String dbToPath, String dbFileName, String newDbFileName, SyncType syncType) {
        int result = 0 ;
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues args = new ContentValues();
                args.put("file_name", newDbFileName);
                args.put("from_path", fromPath);
                args.put("to_path", dbToPath);
                result = mDb.updateWithOnConflict("OfflineFileInfoTable", args,
                        "server_unique_id=? and folder_sync_type=? and to_path=? and file_name=?",
                        new String[]{server_unique_id, String.valueOf(syncType.ordinal()), toPath, dbFileName},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return result;
    }
    // Keeps only the row with the latest modify_time among duplicates of the same file
    public void reOrganizeTable(String fromPath, String fileName, String server_unique_id, String nasUId, String nasUserUId) {

        String sqlSelect = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
        // The subquery picks the _id of the row with the largest non-empty modify_time. Rows with
        // NULL or empty modify_time cannot be chosen. If no row qualifies, the subquery yields
        // NULL, "_id != NULL" is never true, and nothing is deleted.
        String sql = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)",
                "OfflineFileInfoTable", sqlSelect,
                "OfflineFileInfoTable", sqlSelect,
                "modify_time",
                "modify_time");
        SQLiteDatabase mDb = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // sqlSelect appears twice in the statement, so the five match values are bound
                // twice, in the same order. Exceptions are dropped, and close() is not called
                // here.
                mDb.execSQL(sql, new Object[]{fromPath, fileName, server_unique_id, nasUId, nasUserUId,
                        fromPath, fileName, server_unique_id, nasUId, nasUserUId});
            } catch (Exception e) {
            }
        }
    }
}
