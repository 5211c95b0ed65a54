/*
 * Keeps a one-row SQLite table, globalvalue, whose columns hold a stored version number for each
 * versioned area, next to integer constants giving each area's current target. onCreate and onOpen
 * both run the same CREATE TABLE IF NOT EXISTS, so the table also appears in a shared file first
 * created by another manager. initGlobalTableValue seeds the row when the table is empty. Each
 * updateXxx method finds that row's _id through getGlobalValueId and writes one column, and each
 * getter reads one column from the first row or returns 0. Most failures are logged and swallowed,
 * so callers get 0, "" or null rather than an exception.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

public class QCL_GlobalValueDatabaseManager extends QCL_SQLiteDatabaseManager {

	/**
	 * Target version for each area. The class itself only reads and writes the stored columns, so
	 * comparing these constants with the getter results is left to callers.
	 */
	public static final int DATABASE_VERSION = 23;
	public static final int GLOBAL_VALUE_DATABASE_VERSION = 12;
	public static final int SECURITY_VERSION = 1;
	public static final int TRANSFER_STATUS_VERSION = 1;
	public static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
	public static final int MONITOR_SERVER_DATABASE_VERSION = 3;
	public static final int SERVER_PROFILE_LIST_DATABASE_VERSION = 2;
	public static final int QSYNC_LOG_DATABASE_VERSION = 2;
	public static final int QMAIL_MAILINFO_DATABASE_VERSION = 2;
	public static final int QSYNC_TRANSFER_STATUS_VERSION = 3;
	public static final int QSYNC_KEEP_FILE_DATETIME_VERSION = 1;
	public static final int QSYNC_UPDATE_CENTER_VERSION = 1;
	public static final int QID_INFO_VERSION = 6;
	public static final int CHROMECAST_PLAYLIST_VERSION = 1;

	public QCL_GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens the shared default file with a fixed helper version of 5, whereas
	 * QCL_HistoryListDatabaseManager asks getDefaultDatabaseVersion for its version.
	 */
	public QCL_GlobalValueDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mDatabaseLock is inherited from the parent, so schema creation here is serialized with
		// any other code that locks the same object.
		synchronized (mDatabaseLock) {
			// security_version, database_version, transfer_status_version and
			// offline_file_info_database_version are NOT NULL with no default, so every insert
			// must supply all four. qid_info_version defaults to 4, while the other optional
			// columns default to 0.
			db.execSQL("CREATE TABLE if not exists globalvalue (_id INTEGER primary key autoincrement, global_version INTEGER default 0, security_version INTEGER not null, database_version INTEGER not null, transfer_status_version INTEGER not null, offline_file_info_database_version INTEGER not null, monitor_server_version INTEGER default 0, server_profile_list_version INTEGER default 0, qsync_log_version INTEGER default 0, qmail_mailinfo_version INTEGER default 0, qsync_transferStatus_version INTEGER default 0, qsync_keep_file_date_time_version INTEGER default 0, qsync_update_center_version INTEGER default 0,qid_info_version INTEGER default 4,chromecast_playlist_version INTEGER default 0);");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			// onCreate runs only for a brand-new file, so repeating the statement here creates the
			// table when the file already existed without it.
			db.execSQL("CREATE TABLE if not exists globalvalue (_id INTEGER primary key autoincrement, global_version INTEGER default 0, security_version INTEGER not null, database_version INTEGER not null, transfer_status_version INTEGER not null, offline_file_info_database_version INTEGER not null, monitor_server_version INTEGER default 0, server_profile_list_version INTEGER default 0, qsync_log_version INTEGER default 0, qmail_mailinfo_version INTEGER default 0, qsync_transferStatus_version INTEGER default 0, qsync_keep_file_date_time_version INTEGER default 0, qsync_update_center_version INTEGER default 0,qid_info_version INTEGER default 4,chromecast_playlist_version INTEGER default 0);");
		}
	}

	/**
	 * Call this before any updateXxx method. Those methods target the row's _id, and with no row
	 * getGlobalValueId yields "", so the update matches nothing.
	 */
	public void initGlobalTableValue() {
		DebugLog.log("initGlobalTableValue");
		Cursor cursor = null;
		try {
			cursor = query(null);
			// A null cursor means the query failed and was logged. It is treated like an empty
			// table, so an insert is tried.
			if( cursor==null || cursor.getCount()==0 ) {
				ContentValues values = new ContentValues();
				// The four NOT NULL columns must be present or the insert is rejected.
				// global_version and monitor_server_version are set explicitly even though both
				// default to 0.
				values.put("global_version", 0);
				values.put("security_version", 0);
				values.put("database_version", 0);
				values.put("transfer_status_version", 0);
				values.put("offline_file_info_database_version", 0);
				values.put("monitor_server_version", 0);
				insert(values);
			} else {				
				int index = cursor.getColumnIndex("global_version");
				// Handles a table created before global_version existed. The column is added with
				// no default, which leaves existing rows NULL, so every row is then set to 0.
				if(index == -1){
					insertFieldToGlobalValueDatabase("global_version");
					ContentValues values = new ContentValues();
					values.put("global_version", 0);
					update(values);
				}
			}

		} catch(Exception e) {
			// Exceptions from the query, the insert or the ALTER TABLE all end here and are only
			// printed.
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}	
	}
	
	/**
	 * Limits the write to the first row's _id. If the table is empty, the id is "" and no row
	 * changes.
	 */
	public void updateGlobalVersion(int version){
		DebugLog.log("updateGlobalVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("global_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			// The database is closed after every write, so the next call reopens it through the
			// helper.
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			// On failure the parent helper is closed, so the next call starts from a fresh open.
			super.close();
		}
	}
	
	/**
	 * Same pattern as updateGlobalVersion, writing security_version.
	 */
	public void updateSecurityVersion(int version){
		DebugLog.log("updateSecurityVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("security_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void updateDatabaseVersion(int version){
		DebugLog.log("updateDatabaseVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("database_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void updateTransferStatusVersion(int version){
		DebugLog.log("updateTransferStatusVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("transfer_status_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void updateOfflineFileInfoDatabaseVersion(int version){
		DebugLog.log("updateOfflineFileInfoDatabaseVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("offline_file_info_database_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * Writes the column monitor_server_version, whose name differs from this method's name.
	 */
	public void updateMonitorServerDatabaseVersion(int version){
		DebugLog.log("updateMonitorServerDatabaseVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("monitor_server_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * Writes the column server_profile_list_version.
	 */
	public void updateServerProfileListDatabaseVersion(int version){
		DebugLog.log("updateServerProfileListDatabaseVersion");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			final String id = getGlobalValueId();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("server_profile_list_version", version);
			db.update("globalvalue", updateValues, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * Returns the first row's _id as text, or "" when there is no row or the read fails. The query
	 * has no ORDER BY, so if a second row was ever inserted, the updaters and getters act on
	 * whichever row comes back first.
	 */
	public String getGlobalValueId() {
		String result = "";
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Deleting the only row makes every getter return 0 and every updater a no-op until
	 * initGlobalTableValue inserts a new row.
	 */
	public void delete(String id) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete("globalvalue", "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * Adds a row without checking for one already present. The getters still read only the first
	 * row returned.
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.insert("globalvalue", null, values);
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * No WHERE clause, so every row in the table is changed.
	 */
	private void update(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.update("globalvalue", values, null, null);
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	public Cursor query() {
		return query(null);
	}

	/**
	 * The cursor is returned open and the caller must close it; the database is not closed here
	 * because that would invalidate the cursor. Returns null if the query throws.
	 */
	public Cursor query(String id) {
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = getReadableDatabase();
			if(id==null) {
				result = db.query("globalvalue", null, null, null, null, null, null);
			} else {
				result = db.query("globalvalue", null, "_id=?", new String[] { id }, null, null, null);
			}
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		return result;
	}

	/**
	 * Builds "alter table globalvalue add <field> INTEGER" with no default, so existing rows hold
	 * NULL in the new column. It has no try block, so an error such as the column already existing
	 * propagates to the caller.
	 */
	private void insertFieldToGlobalValueDatabase(String insertField) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = String.format("alter table %s add %s %s", new Object[] { "globalvalue", insertField, "INTEGER" });
		db.execSQL(sql);
	}

	/**
	 * Returns 0 when the cursor is null, the table is empty, or reading fails; a missing column
	 * ends in the catch block and also yields 0.
	 */
	public int getGlobalVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("global_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public int getSecurityVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("security_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public int getDatabaseVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("database_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public int getTransferStatusVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("transfer_status_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public int getOfflineFileInfoDatabaseVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("offline_file_info_database_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	public int getMonitorServerDatabaseVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("monitor_server_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public int getServerProfileListDatabaseVersion() {
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("server_profile_list_version"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Reads any column by name and checks for -1 first, so an unknown name returns 0 without an
	 * error. For example, "qid_info_version" on a table built by onCreate returns 4, because
	 * initGlobalTableValue never sets it and the column default applies.
	 */
	public int getDatabaseVersion(String database){ 
		int result = 0;
		final Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(database);
					if(index != -1)
						result = cursor.getInt(cursor.getColumnIndex(database));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}
}
