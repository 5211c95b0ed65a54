/*
 * Opens the download database and offers single-statement helpers to delete, insert, update, list
 * and count download tasks. It extends QCL_SQLiteDatabaseManager and creates the table both when
 * the database is created and on every open. Each write helper opens a writable handle, runs one
 * statement and closes the handle. The query methods return an open cursor that the caller must
 * close, while getCount closes its own cursor and database handle. insert always stamps
 * insert_time, and the update methods stamp complete_time when asked, both as local time text.
 */
package com.lanmetro.common.library.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_DownloadDatabaseManager extends QCL_SQLiteDatabaseManager {

	public QCL_DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public QCL_DownloadDatabaseManager(Context context) {
		super(context,
			  getDefaultDatabaseName(context),
			  null,
			  getDefaultDatabaseVersion(context));		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		// Holds the superclass's mDatabaseLock while the table is created.
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_DownloadDatabase.CREATE_TABLE_SQL);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Reruns the idempotent CREATE statement, so any open of a database whose table is
		// missing, such as after a DROP with no recreate, gets the table back.
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_DownloadDatabase.CREATE_TABLE_SQL);
		}		
	}

	/**
	 * Removes rows that match all three values; the third argument is compared with
	 * source_file_name.
	 */
	public void delete (String serverId, String srcFolder, String destFolder) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_DownloadDatabase.COLUMNNAME_FROM_PATH + "=? and " + QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] {serverId, srcFolder, destFolder});
		db.close();
	}
	
	public void delete (String serverId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {serverId});
		db.close();		
	}
	
	public void deleteAll () {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null);
		db.close();		
	}
	
	public void insert (ContentValues values) {
		// Writes into the caller's ContentValues, replacing any insert_time it already held.
		values.put(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME, this.getDateTimeNow());
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, values);
		db.close();
	}
	
	/**
	 * Updates every row of the given server; when the flag is set, complete_time is added to the
	 * caller's values before the update.
	 */
	public void update (ContentValues values, String serverID, boolean isWatchCompleteTime) {
		if (isWatchCompleteTime)
			values.put(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME, this.getDateTimeNow());
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, values, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {serverID});
		db.close();
	}

	public void update (ContentValues values, String serverID, String srcFolder, boolean isWatchCompleteTime) {
		if (isWatchCompleteTime)
			values.put(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME, this.getDateTimeNow());
		SQLiteDatabase db = this.getWritableDatabase();		
		// Narrows the update to one server and one source file name.
		db.update(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, values, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] {serverID, srcFolder});
		db.close();
	}

	/**
	 * The handle is not closed here so the returned cursor stays readable; the caller owns and
	 * closes the cursor.
	 */
	public Cursor queryAll () {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		return cursor;
	}
	
	public Cursor query (String serverID) {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (serverID == null)
			cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		else
			cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {serverID}, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		return cursor;
	}
	
	/**
	 * Get the number of records matching the given server id and source file name.
	 * @param fromPath	The server id to match, or null to not filter by server id.
	 * @param destPath	The source file name to match, or null to not filter by file name.
	 * @return the record count, or -1 if the query failed
	 */
	public int getCount (String fromPath, String destPath) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		// Stays -1 when the query throws, so callers can tell a failure from an empty result (0).
		int count = -1;
		try {
			// The branch depends on which arguments are null; sort order has no effect on the
			// count.
			if (fromPath == null && destPath == null) {
				cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
			}
			else if (fromPath != null && destPath == null) {
				cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {fromPath}, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
			}
			else if (fromPath == null && destPath != null) {
				cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] {destPath}, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
			}
			else {
				cursor = db.query(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, QCL_DownloadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] {fromPath, destPath}, null, null, QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
			}
		
			if (cursor != null) {
				count = cursor.getCount();
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		finally {
			if (cursor != null) 
				cursor.close();
		}
		// Closed only after the cursor, because closing the handle first would leave the cursor
		// without a database to read from.
		db.close();
		return count;
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String getDateTimeNow() {
		String dateTimeNow = "";
		// Zero-padded, 24-hour fields in local time, so text order equals time order; a new
		// formatter is built on each call rather than shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();		
		dateTimeNow = sdf.format(now);
		return dateTimeNow;
	}
}
