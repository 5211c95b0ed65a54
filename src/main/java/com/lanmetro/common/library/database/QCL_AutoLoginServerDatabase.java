/*
 * Keeps auto-login rows through a schema upgrade. beforeUpgradeVersion copies every AutoLoginID
 * and time_used pair, newest first, into the caller's list of maps and then drops the table.
 * afterUpgradeVersion writes those maps back as new rows. The _id column is not copied, so
 * reinserted rows get fresh autoincrement ids.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_AutoLoginServerDatabase implements QCL_IDatabaseInterface {
	public static final String TABLENAME_AUTOLOGINSERVERTABLE = "AutoLogin";
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_AUTOLOGINID = "AutoLoginID";
	public static final String COLUMNNAME_TIMEUSED = "time_used";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_AUTOLOGINSERVERTABLE + " ("
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_AUTOLOGINID + " text not null, "
			+ COLUMNNAME_TIMEUSED + " DATETIME not null);";

	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
		if (db == null) {
			return false;
		}
		if (data == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			// Rows are sorted newest first by time_used, and the list keeps that order, so
			// afterUpgradeVersion inserts the most recent entry first.
			cursor = db.query(TABLENAME_AUTOLOGINSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
			if (cursor != null) {
				// The moveToFirst check guards the do-while, so an empty table adds nothing to the
				// list, but the table is still dropped.
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put(COLUMNNAME_AUTOLOGINID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_AUTOLOGINID)));
						map.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));

						data.add(map);
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			}

			// The table is dropped only after every row is copied. An exception before this line
			// returns false and leaves the table in place.
			db.execSQL("DROP " + "TABLE IF EXISTS " + TABLENAME_AUTOLOGINSERVERTABLE);
		} catch (Exception ex) {
			DebugLog.log(ex);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
		try {
			if (db == null) {
				return false;
			}
			if (data == null) {
				return false;
			}
			if (data == null) {
				return false;
			}

			if (data != null) {
				// An empty list returns false even though nothing failed. Rows go into a table
				// this method does not create, so the table must already exist.
				if (data.size() > 0) {
					int index = 0;
					do {
						HashMap<String, Object> map = data.get(index);
						ContentValues values = new ContentValues();
						values.put(COLUMNNAME_AUTOLOGINID, (String) map.get(COLUMNNAME_AUTOLOGINID));
						values.put(COLUMNNAME_TIMEUSED, (String) map.get(COLUMNNAME_TIMEUSED));

						db.insert(TABLENAME_AUTOLOGINSERVERTABLE, null, values);
						index++;
					} while (index < data.size());
					return true;
				}
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}
}
