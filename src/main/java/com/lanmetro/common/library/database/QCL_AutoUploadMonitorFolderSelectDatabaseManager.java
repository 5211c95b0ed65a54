/*
 * Manages the monitored-folder table. Both onCreate and onOpen run CREATE TABLE IF NOT EXISTS
 * under the inherited mDatabaseLock, so the table exists each time this helper opens the database,
 * even if the file already held other tables. Write methods open the database, run one statement
 * and close it; on an exception they log it and call the base close. query() and queryAll() go
 * through query(String), which returns an open cursor or null.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_AutoUploadMonitorFolderSelectDatabaseManager extends QCL_SQLiteDatabaseManager {
	public QCL_AutoUploadMonitorFolderSelectDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Uses the same default database name and version as QCL_AutoUploadDatabaseManager, so both
	 * tables can live in one file.
	 */
	public QCL_AutoUploadMonitorFolderSelectDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
	}
	
	/**
	 * Neither override calls the superclass version; both only make sure this table exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {	
			db.execSQL(QCL_AutoUploadMonitorFolderSelectDatabase.CREATE_TABLE_SQL);	
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {		
			db.execSQL(QCL_AutoUploadMonitorFolderSelectDatabase.CREATE_TABLE_SQL);	
		}
	}
	
	/**
	 * delete all the data in the folder select table
	 */
	public void deleteAll()
	{	
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row and keeps the table, unlike the auto-upload
		// manager's deleteAll, which drops the table.
		db.delete(QCL_AutoUploadMonitorFolderSelectDatabase.TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, null);
		db.close();
	}
	
	/**
	 * insert new data
	 * @param cvs
	 */
	public void insert(ContentValues cvs)
	{
		try{
			// time_used is always set to now, replacing any value the caller put in cvs.
			cvs.put(QCL_AutoUploadMonitorFolderSelectDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = getWritableDatabase();
			db.insert(QCL_AutoUploadMonitorFolderSelectDatabase.TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, cvs);
			db.close();
		}catch(Exception e){
			// Errors are only logged, and the method returns normally, so the caller cannot tell
			// whether the row was stored.
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * delete data by the folder fullpath
	 * @param folderFullPath
	 */
	public void delete(String folderFullPath)
	{
		try{
			SQLiteDatabase db = getWritableDatabase();
			// Every row with this full path is removed, so duplicate entries for one folder go
			// together.
			db.delete(QCL_AutoUploadMonitorFolderSelectDatabase.TABLENAME_AUTOUPLOAD_MONITORFOLDER, QCL_AutoUploadMonitorFolderSelectDatabase.COLUMNNAME_SERVER_FOLDER_FULLPATH + "=?", 
					new String[]{folderFullPath});
			db.close();
		}catch(Exception e){
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * query all data
	 * @return
	 */
	public Cursor queryAll()
	{
		return query();
	}
	
	/**
	 * query all data 
	 * @return
	 */
	public Cursor query()
	{
		return query(null);
	}
	
	/**
	 * query all data; only a null selection returns a cursor
	 * @param selection
	 * @return
	 */
	public Cursor query(String selection)
	{
		Cursor cursor = null;
		try{
			SQLiteDatabase db = getReadableDatabase();
			// No ORDER BY is given, so rows come back in SQLite's own order, not by time_used.
			if (selection==null)
				cursor = db.query(QCL_AutoUploadMonitorFolderSelectDatabase.TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, null, null, null, null, null);
		}catch(Exception e){
			// On failure the method returns null, so callers must check for null before using the
			// cursor.
			DebugLog.log(e);
			super.close();
		}
		
		return cursor;
	}
	
	/**
	 * get the current date and time
	 * @return current data and time
	 */
	private String getDateTimeNow()
	{
		Date currentDateTime = new Date();
        // The same fixed-width format as the auto-upload manager, in the device's default time
        // zone.
        SimpleDateFormat formatterDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatterDateTime.format(currentDateTime);	
	}
}
