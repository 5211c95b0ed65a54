package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class covers all database operation of cachefilelist table. Just call
 * the public member functions of this class to do queries
 *
 */
public class QCL_PreDownloadListDatabaseManager extends
		QCL_SQLiteDatabaseManager {

	/**
	 * Constructs a new SQLiteOpenHelper object.
	 *
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file
	 * @param factory
	 *            to use for creating cursor objects, or null for the default
	 * @param version
	 *            number of the database
	 */
	public QCL_PreDownloadListDatabaseManager(Context context, String name,
											  SQLiteDatabase.CursorFactory factory, int version) {
		// Parameters go to QCL_SQLiteDatabaseManager unchanged.
		super(context, name, factory, version);
	}

	/**
	 * Create a helper object to create, open, and/or manage a database. The
	 * database is not actually created or opened until one of
	 * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
	 *
	 * @param context
	 *            to use to open or create the database
	 */
	public QCL_PreDownloadListDatabaseManager(Context context) {
		// Uses the shared default name and version, so this table lives in the common database
		// file.
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
	}

	/**
	 * Called when the database is created for the first time. Creates the
	 * cachefilelist table.
	 *
	 * @param db
	 *            Database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			// Under mDatabaseLock, like the other managers' table creation.
			db.execSQL(QCL_PreDownloadListDatabase.CREATE_TABLE_SQL);
		}

	}

	/**
	 * Called when the database has been opened. Creates the cachefilelist
	 * table if it does not exist yet.
	 *
	 * @param db
	 *            Database
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			// Runs on every open so the table exists even if the database was created by another
			// manager.
			db.execSQL(QCL_PreDownloadListDatabase.CREATE_TABLE_SQL);
		}
	}

	/**
	 * delete all of the record in the database table
	 * table:cachefilelist
	 */
	public void deleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, null);
		db.close();
	}

	/**
	 * insert a record into the database table: cachefilelist, replacing any
	 * record with the same server and file name
	 *
	 *
	 * @param newValues
	 *            the record that need to insert
	 */
	public void insert(ContentValues newValues, String server_uniqueid, String file_name) {
		// Server id and file name together act as the key; the table has no unique constraint, so
		// this method is what keeps it unique.
		try{
			SQLiteDatabase db = getWritableDatabase();

			//check record exists or no
			Cursor cursor = db.query(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? and "+QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { server_uniqueid, file_name }, null, null, null);
			// A query cursor is not null even with zero rows, so the delete runs every time, and
			// that is harmless when nothing matches. This cursor is never closed.
			if(cursor!=null)
				db.delete(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? and "+QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME + "=?" , new String[] { server_uniqueid, file_name });

			// newValues must hold all four not-null columns; the key arguments are not added to
			// it.
			db.insert(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, newValues);
			db.close();
		}catch(Exception e)
		{
			DebugLog.log(e);
			// On error, closes through the helper instead of the local db reference, which may not
			// have been assigned.
			super.close();
			return;
		}
	}

	/**
	 * update a record into the database table: cachefilelist
	 *
	 *
	 * @param newValues
	 *            the record values that need to update
	 */
	public void update(ContentValues newValues, String server_uniqueid, String file_name) {
		try{
			SQLiteDatabase db = getWritableDatabase();
			// Changes only rows matching both server id and file name; no match means no change.
			db.update(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, newValues, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? and "+QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { server_uniqueid, file_name });
			db.close();
		}catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
			return;
		}
	}


	/**
	 * delete a record from the database table: cachefilelist
	 *
	 *
	 * @param server_uniqueid
	 *            record's server_uniqueid
	 * @param file_name
	 *            record's file_name
	 */
	public void delete(String server_uniqueid, String file_name) {
		try{
			SQLiteDatabase db = getWritableDatabase();
			db.delete(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? and "+QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { server_uniqueid, file_name });
			db.close();
		}catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
			return;
		}
	}

	/**
	 * delete all records of a server from the database table: cachefilelist
	 *
	 *
	 * @param server_uniqueid
	 *            record's server_uniqueid
	 */
	public void deleteByServer(String server_uniqueid) {
		try{
			SQLiteDatabase db = getWritableDatabase();
			// Removes every cached file entry for the server.
			db.delete(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? ", new String[] { server_uniqueid});
			db.close();
		}catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
			return;
		}
	}


	/**
	 * query a specific record inside the database table: cachefilelist
	 *
	 * @param server_uniqueid
	 *            the server unique id of the record
	 * @param file_name
	 *            the file name of the record
	 * @return the Cursor to the specific record, or null
	 */
	public Cursor query(String server_uniqueid, String file_name) {

		// Null or empty keys return null without touching the database, so callers must check for
		// null.
		if(server_uniqueid==null || server_uniqueid.isEmpty() || file_name==null || file_name.isEmpty())
			return null;

		Cursor cursor = null;
		try{
			SQLiteDatabase db = getReadableDatabase();
			// The database stays open for the cursor; the caller must close the cursor.
			cursor = db.query(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID + "=? and "+QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { server_uniqueid, file_name }, null, null, null);
		}catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
			return null;
		}
		return cursor;
	}


	/**
	 * Same "yyyy-MM-dd HH:mm:ss" local time format as the OpeninServer manager.
	 */
	private String getDateTimeNow(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		return dateFormat.format(now);
	}
}
