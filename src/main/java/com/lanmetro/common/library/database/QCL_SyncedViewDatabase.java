/*
 * Defines SyncedViewInfoTable, which records synced files for each server, and implements the
 * copy-drop-recreate upgrade hooks. It also gives the inherited
 * QCL_QsyncBaseDatabase.QCL_QsyncBaseDatabaseColumn code the table and column names it needs.
 * beforeUpgradeVersion reads rows in descending time_used order and copies only the columns the
 * old table actually has, so an older schema with fewer columns still migrates.
 * afterUpgradeVersion recreates the table from CREATE_TABLE_SQL and fills each missing value with
 * "" or 0. The two hooks must be called in that order with the same list.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_SyncedViewDatabase extends QCL_QsyncBaseDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface {
	public static final String TABLENAME_SYNCED_VIEW_TABLE 	= "SyncedViewInfoTable";
	public static final String COLUMNNAME_ID 				= "_id";
	public static final String COLUMNNAME_SERVER_UNIQUEID 	= "server_unique_id";
	public static final String COLUMNNAME_SERVER_NAME 		= "server_name";
	public static final String COLUMNNAME_FILE_NAME 		= "file_name";
	public static final String COLUMNNAME_EXTENSION			= "extension";
	public static final String COLUMNNAME_FILE_TOTAL_SIZE	= "file_size";
	public static final String COLUMNNAME_FROM_PATH			= "from_path";
	public static final String COLUMNNAME_TO_PATH			= "to_path";
	public static final String COLUMNNAME_CONTENT_TYPE		= "content_type";
	public static final String COLUMNNAME_INSERT_TIME 		= "insert_time";
	public static final String COLUMNNAME_MODIFY_TIME 		= "modify_time";
	public static final String COLUMNNAME_COMPLETE_TIME		= "complete_time";
	public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME 	= "local_file_last_modify_time";
	public static final String COLUMNNAME_NASUID 			= "nas_uid";
	public static final String COLUMNNAME_NAS_USER_ID 		= "NasUserUid";
	public static final String COLUMNNAME_TIMEUSED 			= "time_used";
	public static final String COLUMNNAME_FOLDER_SYNC       = "folder_sync_type";

	/**
	 * folder_sync_type is the only INTEGER data column and defaults to 0. The other columns are
	 * text or DATETIME.
	 */
	public static final String CREATE_TABLE_SQL
	= "CREATE TABLE if not exists "	+ TABLENAME_SYNCED_VIEW_TABLE + " ("
	+ COLUMNNAME_ID 				+ " INTEGER primary key autoincrement, "
	+ COLUMNNAME_SERVER_UNIQUEID 	+ " text not null, "
	+ COLUMNNAME_SERVER_NAME 		+ " text, "
	+ COLUMNNAME_FILE_NAME 			+ " text not null, "
	+ COLUMNNAME_EXTENSION			+ " text not null, "
	+ COLUMNNAME_FILE_TOTAL_SIZE	+ " text, "
	+ COLUMNNAME_FROM_PATH			+ " text, "
	+ COLUMNNAME_TO_PATH 			+ " text, "
	+ COLUMNNAME_CONTENT_TYPE		+ " text, "
	+ COLUMNNAME_INSERT_TIME 		+ " DATETIME, "
	+ COLUMNNAME_MODIFY_TIME 		+ " DATETIME, "
	+ COLUMNNAME_COMPLETE_TIME 		+ " DATETIME, "
	+ COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, "
	+ COLUMNNAME_NASUID 			+ " text, "
	+ COLUMNNAME_NAS_USER_ID 		+ " text, "
	+ COLUMNNAME_TIMEUSED 			+ " DATETIME, "
	+ COLUMNNAME_FOLDER_SYNC 		+ " INTEGER default 0"
	+ ");";

	/**
	 * Rows are read in descending time_used order and reinserted in that order. The most recently
	 * used row is therefore inserted first and gets the lowest new _id. The table is dropped only
	 * after all rows are copied. A failure returns false and keeps the table.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context,ArrayList<HashMap<String, Object>> arrayListDBOutput, int oldVersion, int newVersion) {
		if(null==db || null==arrayListDBOutput)
			return false;
		
		Cursor cursor = null;
		try{
			cursor = db.query(TABLENAME_SYNCED_VIEW_TABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
			
			if(null!=cursor && cursor.moveToFirst()){
				do{
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Each column is read only when getColumnIndex finds it. A table from an older
					// schema that lacks, for example, folder_sync_type gives maps without that key
					// instead of failing. _id is stored but is not written back later.
					if(cursor.getColumnIndex(COLUMNNAME_ID)!=-1)							map.put(COLUMNNAME_ID, 							cursor.getString(cursor.getColumnIndex(COLUMNNAME_ID)));		
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID)!=-1)				map.put(COLUMNNAME_SERVER_UNIQUEID, 			cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID)));
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)!=-1)					map.put(COLUMNNAME_SERVER_NAME, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)));
					if(cursor.getColumnIndex(COLUMNNAME_FILE_NAME)!=-1)						map.put(COLUMNNAME_FILE_NAME, 					cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_NAME)));
					if(cursor.getColumnIndex(COLUMNNAME_EXTENSION)!=-1)						map.put(COLUMNNAME_EXTENSION, 					cursor.getString(cursor.getColumnIndex(COLUMNNAME_EXTENSION)));
					if(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)!=-1)				map.put(COLUMNNAME_FILE_TOTAL_SIZE, 			cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
					if(cursor.getColumnIndex(COLUMNNAME_FROM_PATH)!=-1)						map.put(COLUMNNAME_FROM_PATH, 					cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH)));
					if(cursor.getColumnIndex(COLUMNNAME_TO_PATH)!=-1)						map.put(COLUMNNAME_TO_PATH, 					cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH)));
					if(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE)!=-1)					map.put(COLUMNNAME_CONTENT_TYPE, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE)));
					if(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME)!=-1)					map.put(COLUMNNAME_INSERT_TIME, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME)));
					if(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME)!=-1)					map.put(COLUMNNAME_MODIFY_TIME, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
					if(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME)!=-1)					map.put(COLUMNNAME_COMPLETE_TIME, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME)));
					if(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME)!=-1)	map.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME)));
					if(cursor.getColumnIndex(COLUMNNAME_NASUID)!=-1)						map.put(COLUMNNAME_NASUID, 						cursor.getString(cursor.getColumnIndex(COLUMNNAME_NASUID)));
					if(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID)!=-1)					map.put(COLUMNNAME_NAS_USER_ID, 				cursor.getString(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID)));
					if(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)!=-1)						map.put(COLUMNNAME_TIMEUSED, 					cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
					// This value is read as an int and stored boxed as an Integer, while every
					// other value is a string. afterUpgradeVersion relies on this when it casts
					// the value to Integer.
					if(cursor.getColumnIndex(COLUMNNAME_FOLDER_SYNC)!=-1)				    map.put(COLUMNNAME_FOLDER_SYNC, 				cursor.getInt(cursor.getColumnIndex(COLUMNNAME_FOLDER_SYNC)));
	
					arrayListDBOutput.add(map);
					cursor.moveToNext();
				}while(!cursor.isAfterLast());
			}
			
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_SYNCED_VIEW_TABLE);
			return true;
		}catch(Exception e){
			DebugLog.log(e);
		}finally{
			if(null!=cursor) cursor.close();
		}
		return false;
	}

	/**
	 * The table is created before the try block, so a failure there is thrown to the caller
	 * instead of returning false. An empty list returns false even though the table was created.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context,ArrayList<HashMap<String, Object>> arrayListDBOutput, int oldVersion,	int newVersion) {
		if(null==db || null==arrayListDBOutput)
			return false;
		
		db.execSQL(CREATE_TABLE_SQL);
		
		try{			
			if(null!=arrayListDBOutput && arrayListDBOutput.size()>0){
				for (int i = 0; i < arrayListDBOutput.size(); i++) {
					HashMap<String, Object> map = arrayListDBOutput.get(i);
					ContentValues values = new ContentValues();
					// A null value becomes "". This also fills the not-null columns, such as
					// server_unique_id and file_name, so a row copied from an older table does not
					// break their constraints. Example: a row with no nas_uid key is stored with
					// nas_uid "".
					values.put(COLUMNNAME_SERVER_UNIQUEID, 				(null!=map.get(COLUMNNAME_SERVER_UNIQUEID)) ? (String) map.get(COLUMNNAME_SERVER_UNIQUEID) : "");
					values.put(COLUMNNAME_SERVER_NAME, 					(null!=map.get(COLUMNNAME_SERVER_NAME)) ? (String) map.get(COLUMNNAME_SERVER_NAME) : "");
					values.put(COLUMNNAME_FILE_NAME, 					(null!=map.get(COLUMNNAME_FILE_NAME)) ? (String) map.get(COLUMNNAME_FILE_NAME) : "");
					values.put(COLUMNNAME_EXTENSION, 					(null!=map.get(COLUMNNAME_EXTENSION)) ? (String) map.get(COLUMNNAME_EXTENSION) : "");
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, 				(null!=map.get(COLUMNNAME_FILE_TOTAL_SIZE)) ? (String) map.get(COLUMNNAME_FILE_TOTAL_SIZE) : "");
					values.put(COLUMNNAME_FROM_PATH, 					(null!=map.get(COLUMNNAME_FROM_PATH)) ? (String) map.get(COLUMNNAME_FROM_PATH) : "");
					values.put(COLUMNNAME_TO_PATH, 						(null!=map.get(COLUMNNAME_TO_PATH)) ? (String) map.get(COLUMNNAME_TO_PATH) : "");
					values.put(COLUMNNAME_CONTENT_TYPE, 				(null!=map.get(COLUMNNAME_CONTENT_TYPE)) ? (String) map.get(COLUMNNAME_CONTENT_TYPE) : "");
					values.put(COLUMNNAME_INSERT_TIME, 					(null!=map.get(COLUMNNAME_INSERT_TIME)) ? (String) map.get(COLUMNNAME_INSERT_TIME) : "");
					values.put(COLUMNNAME_MODIFY_TIME, 					(null!=map.get(COLUMNNAME_MODIFY_TIME)) ? (String) map.get(COLUMNNAME_MODIFY_TIME) : "");
					values.put(COLUMNNAME_COMPLETE_TIME, 				(null!=map.get(COLUMNNAME_COMPLETE_TIME)) ? (String) map.get(COLUMNNAME_COMPLETE_TIME) : "");
					values.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, 	(null!=map.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME)) ? (String) map.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) : "");
					values.put(COLUMNNAME_NASUID, 						(null!=map.get(COLUMNNAME_NASUID)) ? (String) map.get(COLUMNNAME_NASUID) : "");
					values.put(COLUMNNAME_NAS_USER_ID, 					(null!=map.get(COLUMNNAME_NAS_USER_ID)) ? (String) map.get(COLUMNNAME_NAS_USER_ID) : "");
					values.put(COLUMNNAME_TIMEUSED, 					(null!=map.get(COLUMNNAME_TIMEUSED)) ? (String) map.get(COLUMNNAME_TIMEUSED) : "");
					// A missing value becomes 0, which matches the column default. The result is
					// an Integer, so the Integer overload of put is chosen.
					values.put(COLUMNNAME_FOLDER_SYNC,       			(Integer) ((null!=map.get(COLUMNNAME_FOLDER_SYNC)) ? (Integer) map.get(COLUMNNAME_FOLDER_SYNC) : 0));

					// insert returns -1 instead of throwing, so a rejected row is skipped and the
					// loop goes on.
					db.insert(TABLENAME_SYNCED_VIEW_TABLE, null, values);
				}
				return true;
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return false;
	}

	/**
	 * Gives the inherited base-class code the name of this class's table.
	 */
	@Override
	protected String getTableName() {
		return TABLENAME_SYNCED_VIEW_TABLE;
	}

	/**
	 * This getter and the four after it give the base class the column names of this table, so its
	 * shared code runs against SyncedViewInfoTable.
	 */
	@Override
	protected String getCOLUMNNAME_SERVER_UNIQUEID() {
		return COLUMNNAME_SERVER_UNIQUEID;
	}

	@Override
	protected String getCOLUMNNAME_NASUID() {
		return COLUMNNAME_NASUID;
	}

	@Override
	protected String getCOLUMNNAME_NAS_USER_ID() {
		return COLUMNNAME_NAS_USER_ID;
	}

	@Override
	protected String getCOLUMNNAME_FILE_NAME() {
		return COLUMNNAME_FILE_NAME;
	}

	@Override
	protected String getCOLUMNNAME_FROM_PATH() {
		return COLUMNNAME_FROM_PATH;
	}
}
