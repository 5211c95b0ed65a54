/*
 * Gives per-call access to the auto-upload task table. Each write method opens the writable
 * database, runs one statement and closes the database again. It reports success from the returned
 * row id or the count of affected rows. insert always stamps insert_time with the current local
 * time, update does so when asked, and the query methods sort on that column. Query methods return
 * an open cursor and leave the database open, so the caller must close the cursor.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *The auto upload database manager 
 *
 */
public class QCL_AutoUploadDatabaseManager extends QCL_SQLiteDatabaseManager {

	public QCL_AutoUploadDatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}
	
	/**
	 * Uses the database name and version that the base class gives for this context.
	 */
	public QCL_AutoUploadDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }
	
	/**
	 * Insert data
	 * @param cvs
	 * @return
	 */
	public boolean insert(ContentValues cvs)
	{
		// Overwrites any insert_time the caller set, and changes the caller's ContentValues
		// object.
		cvs.put(QCL_AutoUploadDatabase.COLUMNNAME_INSERT_TIME, getDateTimeNow());
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 when the row is rejected, for example when a not-null column is
		// missing from cvs.
		long id = db.insert(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, cvs);
		success = (id!=-1) ? true : false;
		db.close();
		return success;
	}
	
	/**
	 * update data
	 * @param cvs
	 * @param updateTime
	 * @return
	 */
	public boolean update(ContentValues cvs, boolean updateTime)
	{
		// When updateTime is false, insert_time is written only if the caller put it in cvs.
		if (updateTime)
			cvs.put(QCL_AutoUploadDatabase.COLUMNNAME_INSERT_TIME, getDateTimeNow());
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		// The row is matched on five columns whose values are taken from cvs itself. So cvs must
		// hold the current server_id, local_file_size, upload_file_name, upload_file_path and
		// upload_dest_folder, and this method cannot change those five columns. For example, to
		// change only the status, cvs holds those five values plus the new upload_task_status. A
		// key missing from cvs becomes a null bind argument, which the binding rejects.
		int nRows = db.update(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, cvs, QCL_AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER + "=?" , 
				new String[]{(String)cvs.get(QCL_AutoUploadDatabase.COLUMNNAME_SERVER_ID),
							 (String)cvs.get(QCL_AutoUploadDatabase.COLUMNNAME_LOCAL_FILE_TOTAL_SIZE),
							 (String)cvs.get(QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME),
							 (String)cvs.get(QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH),
							 (String)cvs.get(QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER)});
		DebugLog.log("nRows: " + nRows);
		// Reports true if at least one row matched; rows that share all five values are all
		// updated together.
		success = (nRows>0) ? true : false;
		db.close();
		return success;
	}
	
	/**
	 * delete data
	 * @param serverID
	 * @param uploadFileName
	 * @param uploadFilePath
	 * @param uploadDestFolder
	 * @return
	 */
	public boolean delete(String serverID, String uploadFileName, String uploadFilePath, String uploadDestFolder)
	{
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		// local_file_size is not part of the match. Two tasks with the same server, name, path and
		// folder but different sizes are deleted together, and the method returns true.
		int rowsDeleted = db.delete(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, QCL_AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH + "=?" + " and " + QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER + "=?", 
				new String[]{serverID, uploadFileName, uploadFilePath, uploadDestFolder});		
		success = (rowsDeleted>0) ? true : false;
		db.close();
		return success;
	}
	
	/**
	 * delete by the server id
	 * @param serverID
	 */
	public void delete(String serverID)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every task of one server without checking the id first or logging the count,
		// unlike deleteAllByServerID.
		db.delete(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, QCL_AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=?" , 
				new String[]{serverID});
		
		db.close();
	}
	
	/**
	 * delete all data
	 */
	public void deleteAll()
	{
		SQLiteDatabase db = getWritableDatabase();
		// Removes the table itself, not only its rows, so the table must be created again before
		// the next insert or query.
		db.execSQL("DROP TABLE IF EXISTS " + QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE);
		
		db.close();
	}
	
	/**
	 * delete all data by the server id
	 * @param serverID
	 */
	public void deleteAllByServerID(String serverID)
	{
		// A null or empty id returns without opening the database.
		if (serverID==null || serverID.equals("") )
			return;
		
		SQLiteDatabase db = getWritableDatabase();
		int rowsDeleted = db.delete(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, QCL_AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=?", 
				new String[]{serverID});	
		DebugLog.log("deleteAllTaskByServerID: " + rowsDeleted);
		db.close();
	}
	
	/**
	 * delete the data by the task status
	 * @param status
	 */
	public void deleteByTaskStatus(String status)
	{
		// A null or empty status returns without opening the database.
		if (status==null || status.equals("") )
			return;
		
		SQLiteDatabase db = getWritableDatabase();
		int rowsDeleted = db.delete(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, QCL_AutoUploadDatabase.COLUMNNAME_UPLOAD_TASK_STATUS + "=?", 
				new String[]{status});
		DebugLog.log("rowsDeleted: " + rowsDeleted);
		
		db.close();
	}
	
	/**
	 * query all data
	 * @return
	 */
	public Cursor queryAll(){
		// Tasks come back oldest first by insert_time.
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        cursor = db.query(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, QCL_AutoUploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
        return cursor;
	}
	
	/**
	 * query all data in order
	 * @param orderBy
	 * @param isOrderAscending
	 * @return
	 */
	public Cursor query(String orderBy, boolean isOrderAscending)
	{
		SQLiteDatabase db = getReadableDatabase();
		// orderBy is put straight into the SQL ORDER BY text, so it must be a column name. For
		// example, ("insert_time", false) gives "insert_time DESC".
		Cursor cursor = db.query(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, orderBy + ((isOrderAscending) ? " ASC" : " DESC"));
		return cursor;
	}
	
	/**
	 * get the count of the data
	 * @return the count, -1 when no cursor is returned, 0 when the query fails
	 */
	public int getCount()
	{
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try{
			// Runs a full query just to count rows; count becomes -1 only after the query has
			// returned.
			cursor = db.query(QCL_AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null,QCL_AutoUploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
			count = -1;
			if(cursor!=null)
				count = cursor.getCount();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		
		// The database is closed after the cursor, whether or not the query threw.
		db.close();
		return count;
	}

	
	/**
	 * get the current date and time
	 * @return current data and time
	 */
	private String getDateTimeNow()
	{
		Date currentDateTime = new Date();
        // Uses the device's default time zone, giving fixed-width text that sorts the same way the
        // times do.
        SimpleDateFormat formatterDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatterDateTime.format(currentDateTime);	
	}
	
}
