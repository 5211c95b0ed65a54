/*
 * Snapshots file modification times into KeepFileDateTime and looks them up by server and path
 * prefix. insertFileDateTime copies rows from OfflineFileInfoTable and appends without clearing,
 * and clearAllData empties the snapshot. getFileDateTime returns a map from full path to
 * modify_time. Both hooks create only KeepFileDateTime, so OfflineFileInfoTable must already exist
 * in the same file for the copy to work.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.Hashtable;

public final class QCL_KeepFileDateTimeDatabaseManager extends QCL_SQLiteDatabaseManager {
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_KeepFileDateTimeDatabase.CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized (mDatabaseLock) {
			db.execSQL(QCL_KeepFileDateTimeDatabase.CREATE_TABLE_SQL);
		}
	}
	public QCL_KeepFileDateTimeDatabaseManager(Context context) {
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 5);
	}
	
	public void clearAllData(){
		// Has no try block and does not close the database, so exceptions reach the caller.
		getWritableDatabase().execSQL("Delete from KeepFileDateTime");
	}
	
	public void insertFileDateTime(){
		// Copy only the OfflineFileInfoTable rows whose folder_sync_type is 1
		getWritableDatabase().execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s FROM %s where %s = 1", 
				"KeepFileDateTime",
				"server_unique_id",
				"from_path",
				"file_name",
				"file_size",
				"modify_time",
				"server_unique_id",
				"from_path",
				"file_name",
				"file_size",
				"modify_time",
				"OfflineFileInfoTable",
				"folder_sync_type"
				));
	}
	
	public Hashtable<String, String> getFileDateTime(String serverUniqueID, String fromPath){

		SQLiteDatabase db = null;
		String path = "";
		String filename = "";
		String modifyTime = "";
		String real_path = "";
		String sql = "";
		Cursor cursor = null;
		Hashtable<String, String> result = new Hashtable<String, String>();
		try{
			db = getReadableDatabase();
			sql = String
					.format("Select * from %s where %s = ? and from_path like ?",
							new Object[] {
									"KeepFileDateTime",
									"server_unique_id" });
			// The prefix match uses LIKE with fromPath + "%", so "/a/" matches "/a/b/". Any % or _
			// inside fromPath also acts as a wildcard, and SQLite's LIKE ignores ASCII case by
			// default.
			cursor = db.rawQuery(sql, new String[] { serverUniqueID, fromPath + "%" });
		    if(cursor != null && cursor.moveToFirst()){
		    	do{
		    		path = cursor.getString(cursor.getColumnIndex("from_path"));
		    		filename = cursor.getString(cursor.getColumnIndex("file_name"));
		    		modifyTime = cursor.getString(cursor.getColumnIndex("modify_time"));
		    		// Rows with a null modify_time are skipped. The key joins from_path and
		    		// file_name directly, so "/a/" + "x.txt" gives "/a/x.txt", and a later row
		    		// with the same key overwrites the earlier one.
		    		if(modifyTime != null){
		    			real_path = path + filename;
		    			result.put(real_path, modifyTime);
		    		}
		    	}while(cursor.moveToNext());
		    }
		}catch (Exception e) {
			DebugLog.log(e);
		} finally{
			if(cursor != null)
				cursor.close();
			// The database is closed only after every row has been copied into the map, so the
			// returned Hashtable does not depend on the cursor.
			if(db != null)
				db.close();
		}
		return result;
	}
}
