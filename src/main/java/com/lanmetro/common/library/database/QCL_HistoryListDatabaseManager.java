/*
 * Reads and writes history entries in the historylist table, keyed by server_id rather than _id.
 * Both lifecycle hooks create the table if it is missing. insert and the updates stamp time_used
 * with the current local time, and query returns rows newest first by that column. The zero-padded
 * "yyyy-MM-dd HH:mm:ss" text sorts in the same order as the times it encodes, which is what makes
 * that ordering correct. Errors are logged and the helper is closed.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_HistoryListDatabaseManager extends QCL_SQLiteDatabaseManager {
	public QCL_HistoryListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public QCL_HistoryListDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("onCreate() called");
		DebugLog.log("mDatabaseLock: " + mDatabaseLock);
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_HistoryListDatabase.CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugLog.log("onOpen() called");
		DebugLog.log("mDatabaseLock: " + mDatabaseLock);
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_HistoryListDatabase.CREATE_TABLE_SQL);
		}
	}
	
	/**
	 * Removes every row with this server_id, not just one.
	 */
	public void delete(String server_id) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, QCL_HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { server_id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}	
	/**
	 * Adds time_used to the caller's ContentValues, overwriting any value the caller put there.
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			values.put(QCL_HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow() );
			db = getWritableDatabase();
			db.insert(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, null, values);
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * Changes every row for server_id and inserts nothing when none match.
	 */
	public void update(ContentValues values, String server_id) {
		SQLiteDatabase db = null;
		try {
			values.put(QCL_HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow() );
			db = getWritableDatabase();
			db.update(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, values, QCL_HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { server_id });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * With updateTimeUsed false, the stored time, and so the row's place in query order, stays as
	 * it was, unless values itself carries time_used.
	 */
	public void update(ContentValues values, String server_id, boolean updateTimeUsed) {
		SQLiteDatabase db = null;
		try {
			if(updateTimeUsed){
				values.put(QCL_HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow() );
			}
			db = getWritableDatabase();
			db.update(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, values, QCL_HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { server_id });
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
	 * The cursor is returned open for the caller to close. The result is null if the query throws.
	 */
	public Cursor query(String server_id) {
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = getReadableDatabase();
			if(server_id==null) {
				result = db.query(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, null, null, null, null, null, QCL_HistoryListDatabase.COLUMNNAME_TIMEUSED + " DESC");
			} else {
				result = db.query(QCL_HistoryListDatabase.TABLENAME_HISTORYTABLE, null, QCL_HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { server_id }, null, null, QCL_HistoryListDatabase.COLUMNNAME_TIMEUSED + " DESC");
			}
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		return result;
	}

	private String getDateTimeNow(){
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
		// uses the device's default time zone.
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = sdf_date.format(new Date());
		return dateNow;
	}
}
