package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Thin helper whose onCreate and onUpgrade do nothing, so callers create and migrate all tables
 * themselves. Opening and closing go through this class's own static lock.
 */
public class QCL_SQLiteOpenHelperManager extends SQLiteOpenHelper{

	// Serves as a synchronized object to control access to database
	protected static volatile Object mDatabaseLock = new Object();
	
	
	
	public QCL_SQLiteOpenHelperManager(Context appcontext, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(appcontext, name, factory, version);
	}
	/**
	 * Constructor for a dedicated database file directory + file name.
	 * The factory argument is not used.
	 */
	public QCL_SQLiteOpenHelperManager(Context appcontext, String path, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The file path is path + separator + name. For example, "/data/x" and "a.db" give
		// "/data/x/a.db". WAL is enabled only for this constructor.
		super(appcontext, path + File.separator + name, null, version);
		setWriteAheadLoggingEnabled(true);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so a version increase changes the stored version without migrating any data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public synchronized void close()
	{
		// touch SQLite3 only the mDatabaseLock is granted
		DebugLog.log("close() called");
		DebugLog.log("mDatabaseLock: " + mDatabaseLock);
		synchronized (mDatabaseLock) {
			super.close();
		}
	}
	public synchronized SQLiteDatabase getReadableDatabase() {

		SQLiteDatabase temp = null;
		synchronized (mDatabaseLock)
		{
			// Unlike QCL_SQLiteDatabaseManager, failures are not caught here and reach the caller.
			temp = super.getReadableDatabase();
			return temp;
		}
	}
	public synchronized SQLiteDatabase getWritableDatabase()
	{

		SQLiteDatabase temp = null;
		synchronized (mDatabaseLock)
		{
			temp = super.getWritableDatabase();
			return temp;
		}
	}
	/**
	 * Ends the transaction, logging an SQLException instead of throwing it.
	 */
	public static void dbEndTransactionWithProtection(SQLiteDatabase dbInstance)
	{
		// A null instance is ignored. Only SQLException is caught, so other runtime exceptions
		// still reach the caller.
		if(dbInstance != null)
		{
			try
			{
				dbInstance.endTransaction();
			} catch(SQLException e)
			{
				DebugLog.log("endTransaction SQLException!");
				e.printStackTrace();
			}
		}
	}
}
