package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class covers all database operation of OpeninServer table. Just call
 * the public member functions of this class to do queries
 *
 */
public class QCL_OpeninServerDatabaseManager extends QCL_SQLiteDatabaseManager {

	/**
	 * Constructs a new SQLiteOpenHelper object.
	 *
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file, or null for an in-memory database
	 * @param factory
	 *            to use for creating cursor objects, or null for the default
	 * @param version
	 *            number of the database (starting at 1); if the database is
	 *            older, {@link #onUpgrade} will be used to upgrade the database;
	 *            if the database is newer, {@link #onDowngrade} will be used to
	 *            downgrade the database
	 */
	public QCL_OpeninServerDatabaseManager(Context context, String name,
										   SQLiteDatabase.CursorFactory factory, int version) {

		// Database name, factory and version go straight to QCL_SQLiteDatabaseManager.
		super(context, name, factory, version);
	}

	/**
	 * Called when the database is created for the first time. Creates the
	 * OpeninServer table.
	 *
	 * @param db
	 *            Database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			// Under mDatabaseLock, so table creation does not overlap other users of the same
			// lock.
			db.execSQL(QCL_OpeninServerDatabase.CREATE_TABLE_SQL);
		}
	}

	/**
	 * Called when the database has been opened. Creates the OpeninServer
	 * table if it does not exist yet.
	 *
	 * @param db
	 *            Database
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			// Runs on every open so a database made by another manager still gets this table; "if
			// not exists" makes the repeat harmless.
			db.execSQL(QCL_OpeninServerDatabase.CREATE_TABLE_SQL);
		}
	}

	/**
	 * delete all of the record in the database table
	 * table:OpeninServer
	 */
	public void deleteAll(){
		// Each write opens the database and closes it when done, so nothing stays open between
		// calls.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, null);
		db.close();
	}
	/**
	 * delete the record in the database table
	 * table:OpeninServer
	 *
	 * @param OpenInServerId
	 *            the specific OpenIn Server Id
	 */
	public void delete(String OpenInServerId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE,
				QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID + "=?", new String[] { OpenInServerId });
		db.close();
	}

	/**
	 * insert a record into the database table: OpeninServer
	 *
	 *
	 * @param newValues
	 *            the OpenIn Server record that need to insert
	 */
	public void insert(ContentValues newValues) {
		// The caller's time_used is always overwritten, and the caller's ContentValues object is
		// changed by this call.
		newValues.put(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, newValues);
		db.close();
	}

	/**
	 * update a record into the database table: OpeninServer
	 *
	 *
	 * @param newValues
	 *            The new record of OpeninServer
	 * @param openInServerId
	 *            the specific OpenIn Server Id
	 */
	public void update(ContentValues newValues, String openInServerId) {
		// Stamping time_used here moves the record to the top of the newest-first query.
		newValues.put(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.update(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, newValues,
                QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID + "=?" , new String[] { openInServerId });
		db.close();
	}

	/**
	 * update a record into the database table: OpeninServer
	 *
	 *
	 * @param newValues
	 *            The new record of OpeninServer
	 * @param openInServerId
	 *            the specific OpenIn Server Id
	 * @param flushTimeUsedColumns
	 *            whether to set the time used column to the current time
	 */
	public void update(ContentValues newValues, String openInServerId, boolean flushTimeUsedColumns) {
		// With false, time_used stays as it is, so the record keeps its place in the recent order.
		if(flushTimeUsedColumns){
			newValues.put(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
		}
		SQLiteDatabase db = getWritableDatabase();
		db.update(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, newValues,
				QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID + "=?" , new String[] { openInServerId });
		db.close();
	}
	/**
	 * query all records inside the database table: OpeninServer
	 *
	 * @return Cursor to all records inside the OpeninServer table
	 */
	public Cursor query() {
		// A null id means no filter, so every row is returned.
		return query(null);
	}

	/**
	 * query a specific record inside the database table: OpeninServer
	 *
	 * @param openInServerId
	 *            the OpenIn server Id that you want to query
	 * @return the Cursor to the specific OpenIn Server Info record
	 */
	public Cursor query(String openInServerId) {
		// The caller must close the returned cursor, newest first by time_used.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		if (openInServerId == null)
			cursor = db.query(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, null, null, null, null, QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
		else
			cursor = db.query(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID + "=?", new String[]{openInServerId}, null, null, QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
		return cursor;
	}

	/**
	 * Loads every row just to count them; returns 0 on any error.
	 */
	public int getOpeninServerDataCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = query();
			if (null != cursor) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	private String getDateTimeNow(){
		// This pattern sorts as text in time order, for example "2020-01-02 03:04:05" comes before
		// "2020-01-02 10:00:00", which DESC ordering relies on. The local time zone is used.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		return dateFormat.format(now);
	}
}
