/*
 * Opens the upload-task database and provides row-level insert, update, delete, count and query
 * operations on uploadinfotable, using the column names and create statement from
 * QCL_UploadDatabase. Filters on server_id, source_file_name and to_path are passed as bound ?
 * arguments. The write methods close the database handle after each call. The query methods return
 * an open cursor and leave the database open, so the caller must close the cursor.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_UploadDatabaseManager extends QCL_SQLiteDatabaseManager
{
	public QCL_UploadDatabaseManager(Context context, String name,	SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
	}
	
	public QCL_UploadDatabaseManager(Context context){
		super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Both onCreate and onOpen run the if-not-exists create under the shared lock, so the
		// table is present on every open even if it was dropped earlier, and existing rows are
		// kept.
		synchronized(mDatabaseLock){
			db.execSQL(QCL_UploadDatabase.CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) 
	{
		synchronized(mDatabaseLock){
			db.execSQL(QCL_UploadDatabase.CREATE_TABLE_SQL);
		}
	}

	/**
	 * Picks one of four queries depending on which arguments are null, and returns the row count,
	 * or -1 if the query throws. For example, serverId set with sourceFileName null counts every
	 * task for that server, and both null counts the whole table. The sort orders do not affect
	 * the count, and the database is not closed here.
	 */
	public int getCount(String serverId, String sourceFileName) 
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		int count = -1;		
		try{
			if(serverId == null && sourceFileName == null){
				cursor = db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");	
			}else if(serverId != null && sourceFileName == null){
				cursor = db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=?",	new String[]{serverId}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
			}else if(serverId == null && sourceFileName != null){
				cursor = db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{sourceFileName}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
			}else{
				cursor = db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{serverId, sourceFileName}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
			}	
			if(cursor != null){
				count = cursor.getCount();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		
		return count;
	}
	
	/**
	 * Removes only the rows that match all three of server, destination path and source file name.
	 */
	public void delete(String serverId, String toPath, String sourceFileName){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_UploadDatabase.COLUMNNAME_TO_PATH + "=? and " + QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{serverId, toPath, sourceFileName});
		db.close();
	}
	
	public void delete(String serverId){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
		db.close();
	}
	
	public void deleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null);
		db.close();
	}
	
	public void insert(ContentValues contentValues){
		SQLiteDatabase db = getWritableDatabase();
		db.insert(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, contentValues);
		db.close();
	}

	/**
	 * When the task is completed, complete_time is put into the caller's own ContentValues object,
	 * so that object still carries it after the call. This overload updates every row of the given
	 * server.
	 */
	public void update(ContentValues contentValues, String serverId, boolean isTaskCompleted){
		if(isTaskCompleted){
			contentValues.put(QCL_UploadDatabase.COLUMNNAME_COMPLETE_TIME, getDateTimeNow());
		}
		SQLiteDatabase db = getWritableDatabase();	
		db.update(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, contentValues, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
		db.close();
	}
	
	/**
	 * Works like the server-only update, but is narrowed to rows that also match source_file_name.
	 */
	public void update(ContentValues contentValues, String serverId, String sourceFileName, boolean isTaskCompleted){
		if(isTaskCompleted){
			contentValues.put(QCL_UploadDatabase.COLUMNNAME_COMPLETE_TIME, getDateTimeNow());
		}
		SQLiteDatabase db = getWritableDatabase();	
		db.update(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, contentValues, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{serverId, sourceFileName});
		db.close();
	}
	
	/**
	 * The caller owns the returned cursor and must close it. The database is left open because the
	 * cursor reads from it.
	 */
	public Cursor queryAll(){
		SQLiteDatabase db = getReadableDatabase();
		return db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");	
	}
	
	/**
	 * Uses the same four-way choice as getCount. An unfiltered or fully filtered query lists
	 * newest first, and a query with a single filter lists oldest first.
	 */
	public Cursor query(String serverId, String sourceFileName){
		SQLiteDatabase db = getReadableDatabase();
		if(serverId == null && sourceFileName == null){
			return db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");	
		}else if(serverId != null && sourceFileName == null){
			return db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=?",	new String[]{serverId}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else if(serverId == null && sourceFileName != null){
			return db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{sourceFileName}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else{
			return db.query(QCL_UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, QCL_UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[]{serverId, sourceFileName}, null, null, QCL_UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}
	}
	
	/**
	 * Formats the current moment in the default time zone as 19 characters in 24-hour form:
	 * year-month-day, then hours:minutes:seconds. A new formatter is created on each call, so no
	 * formatter state is shared between threads.
	 */
	private String getDateTimeNow(){
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = simpleDateFormat.format(new Date());
		return currentTime;
	}
}
