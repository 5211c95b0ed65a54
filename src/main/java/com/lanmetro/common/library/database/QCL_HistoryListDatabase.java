/*
 * Defines the historylist table and carries its rows across a schema upgrade through the two
 * QCL_IDatabaseInterface hooks. beforeUpgradeVersion copies server_id, historyItem and time_used
 * from each row into the caller's backup list, then drops the table. afterUpgradeVersion recreates
 * the table from CREATE_TABLE_SQL and inserts the saved entries. The same list must be passed to
 * both calls, in that order, and _id values are not carried over, so restored rows get new ids.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_HistoryListDatabase implements QCL_IDatabaseInterface {
	public static final String TABLENAME_HISTORYTABLE = "historylist";
	
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_ID = "server_id";
	public static final String COLUMNNAME_HISTORYLIST = "historyItem";
	public static final String COLUMNNAME_TIMEUSED = "time_used";
	
	/**
	 * All three data columns are NOT NULL. The manager's insert supplies time_used itself, and the
	 * restore path substitutes "" for missing values.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " 
			+ TABLENAME_HISTORYTABLE + " (" 
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, " 
			+ COLUMNNAME_SERVER_ID + " text not null, " 
			+ COLUMNNAME_HISTORYLIST + " text not null, " 
			+ COLUMNNAME_TIMEUSED+ " DATETIME not null);";
	
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) {
		if (db == null) {
			return false;
		}
		if (backupData == null) {
			return false;
		}
		Cursor cursor = null;
		try {

			String sql = null;
			// back up the existing history entries
			cursor = db.query(TABLENAME_HISTORYTABLE, null, null, null, null, null, null);
			if(cursor!= null) {
				if (cursor.moveToFirst()) {
					do {
						final HashMap<String, Object> entry = new HashMap<String, Object>();
						int columnIndex = cursor.getColumnIndex(COLUMNNAME_SERVER_ID);
						// A column absent from an older schema is left out of the entry instead of
						// failing; afterUpgradeVersion later fills it with "".
						if (columnIndex != -1)
							entry.put(COLUMNNAME_SERVER_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID)));

						columnIndex = cursor.getColumnIndex(COLUMNNAME_HISTORYLIST);
						if (columnIndex != -1)
							entry.put(COLUMNNAME_HISTORYLIST, cursor.getString(cursor.getColumnIndex(COLUMNNAME_HISTORYLIST)));
						columnIndex = cursor.getColumnIndex(COLUMNNAME_TIMEUSED);
						if (columnIndex != -1)
							entry.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
						backupData.add(entry);
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			}
			// The drop runs only after every row has been copied into backupData.
			sql = "DROP TABLE IF EXISTS " + TABLENAME_HISTORYTABLE;
			db.execSQL(sql);
		} catch (Exception e) {
			DebugLog.log(e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db,Context context, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) {
		if (db == null) {
			return false;
		}
		if (backupData == null) {
			return false;
		}
		// The table is recreated even when backupData is empty, so an upgrade with no history
		// still leaves the table in place.
		db.execSQL(CREATE_TABLE_SQL);
		if(backupData != null){
			try{
			if (backupData.size() > 0) {
				for (int i = 0; i < backupData.size(); i++) {
					HashMap<String, Object> entry = backupData.get(i);
					ContentValues values = new ContentValues();
					// Missing values become "" so the NOT NULL constraints hold. For example, an
					// entry taken from a table without time_used is restored with time_used set to
					// "".
					values.put(COLUMNNAME_SERVER_ID, (entry.get(COLUMNNAME_SERVER_ID) != null ) ? (String) entry.get(COLUMNNAME_SERVER_ID) : "");  
					values.put(COLUMNNAME_HISTORYLIST, (entry.get(COLUMNNAME_HISTORYLIST) != null ) ? (String) entry.get(COLUMNNAME_HISTORYLIST) : ""); 
					values.put(COLUMNNAME_TIMEUSED, (entry.get(COLUMNNAME_TIMEUSED) != null ) ? (String) entry.get(COLUMNNAME_TIMEUSED) : ""); 
					db.insert(TABLENAME_HISTORYTABLE, null, values);
				}
			}}catch (Exception e) {
				DebugLog.log(e);
				// A failure partway through returns false, with the entries before it already
				// inserted.
				return false;
			} 
		}
		return true;
	}
}
