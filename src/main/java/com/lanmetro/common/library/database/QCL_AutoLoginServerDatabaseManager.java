package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each method opens the database, runs one statement and closes it, so a cursor from query must be
 * read before another method here closes the database.
 */
public class QCL_AutoLoginServerDatabaseManager extends QCL_SQLiteDatabaseManager {

	public QCL_AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Uses the shared default database name and version, so this table lives in the same file as
	 * the other QCL tables.
	 */
	public QCL_AutoLoginServerDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager
				.getDefaultDatabaseVersion(context));
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, null);
		db.close();
	}

	public void delete(final String autoLoginID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, QCL_AutoLoginServerDatabase.COLUMNNAME_AUTOLOGINID + "=?", new String[] { autoLoginID });
		db.close();
	}

	public void insert(ContentValues contentValues) {
		// The caller's ContentValues is changed: time_used is set to now, overwriting any value
		// passed in.
		contentValues.put(QCL_AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, contentValues);
		db.close();
	}

	public void update(ContentValues contentValues, final String autoLoginID) {
		contentValues.put(QCL_AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		SQLiteDatabase db = this.getWritableDatabase();
		// This updates every row with that AutoLoginID, and it always refreshes time_used.
		db.update(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, contentValues, QCL_AutoLoginServerDatabase.COLUMNNAME_AUTOLOGINID + "=?", new String[] {
				autoLoginID
				});
		db.close();
	}

	/**
	 * 
	 * @param contentValues
	 * @param autoLoginID
	 * @param updatetimeused
	 *            - if updatetimeused is true then will update the timeused
	 *            field to current time.
	 */
	public void update(ContentValues contentValues, final String autoLoginID, boolean updatetimeused) {
		if (updatetimeused) {
			contentValues.put(QCL_AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, contentValues, QCL_AutoLoginServerDatabase.COLUMNNAME_AUTOLOGINID + "=?", new String[] {
				autoLoginID
				});
		db.close();
	}

	/**
	 * Query all data from database.
	 * 
	 * @return cursor - the object of the query. Please close it after used.
	 */
	public Cursor query() {
		return this.query(null);
	}

	/**
	 * Query data by auto login ID, or all data if the ID is null.
	 * 
	 * @param autoLoginID
	 * @return cursor - the object of the query. Please close it after used.
	 */
	public Cursor query(String autoLoginID) {
		// The database is not closed here, because the cursor it returns still needs it.
		SQLiteDatabase db = this.getReadableDatabase();
		if (autoLoginID == null) {
			return db.query(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, null, null, null, null, QCL_AutoLoginServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}

		return db.query(QCL_AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, QCL_AutoLoginServerDatabase.COLUMNNAME_AUTOLOGINID + "=?", new String[] { autoLoginID }, null, null,
				QCL_AutoLoginServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
	}

	/**
	 * get autologin server data count.
	 * 
	 * @return count
	 */
	public int getAutoLoginServerDataCount()
	{
		Cursor cursor = null;
		int count = 0;
		try
		{
			// The count includes every row, with or without an ID.
			cursor = this.query(null);
			if (cursor != null)
				count = cursor.getCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return count;
	}
		
	/**
	 * get date time now.
	 * 
	 * @return date in string.
	 */
	private String getDateTimeNow() {
		// The format has a zero-padded 24-hour clock, so text order is the same as time order. It
		// uses the default time zone.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return timeFormat.format(date);
	}
}
