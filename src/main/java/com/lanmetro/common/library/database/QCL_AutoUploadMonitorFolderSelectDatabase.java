/*
 * Defines the table of monitored folders and carries its rows across a schema upgrade in the same
 * two steps as the auto-upload table. beforeUpgradeVersion reads every row into maps, most
 * recently used first, and drops the table. afterUpgradeVersion recreates the table and inserts
 * each map again. Every column is read only if present and written as "" when absent, so a table
 * missing any column still copies.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_AutoUploadMonitorFolderSelectDatabase implements QCL_IDatabaseInterface {
	
	public static final String TABLENAME_AUTOUPLOAD_MONITORFOLDER = "autouploadmonitorfoldertable";
	
	public static final String COLUMNNAME_ID 					= "_id";
	public static final String COLUMNNAME_SERVER_FOLDER_NAME 	= "folder_name";
	public static final String COLUMNNAME_SERVER_FOLDER_FULLPATH= "folder_fullpath";
	public static final String COLUMNNAME_TIMEUSED 				= "time_used";
	
	/**
	 * All three data columns are not null; the upgrade and the manager's insert both make sure a
	 * value is supplied.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_AUTOUPLOAD_MONITORFOLDER + " ("
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
			+ COLUMNNAME_TIMEUSED + " DATETIME not null, "
			+ COLUMNNAME_SERVER_FOLDER_FULLPATH + " text not null, "
			+ COLUMNNAME_SERVER_FOLDER_NAME + " text not null);";
		
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> dataList, int previousVersionCode, int newVersionCode) {
		// Returns false for a null db or list; unlike the auto-upload table, no server list is
		// needed.
		if (db==null || dataList==null)
			return false;
		
        boolean success = true;
        Cursor cursor = null;
        try {
        	cursor = db.query(TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            // An empty table adds nothing to dataList but is still dropped.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	HashMap<String, Object> map = new HashMap<String, Object>();	
                	if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED)!=-1)
                		map.put(COLUMNNAME_TIMEUSED,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                	if (cursor.getColumnIndex(COLUMNNAME_SERVER_FOLDER_FULLPATH)!=-1)
                		map.put(COLUMNNAME_SERVER_FOLDER_FULLPATH,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_FOLDER_FULLPATH)));
                	if (cursor.getColumnIndex(COLUMNNAME_SERVER_FOLDER_NAME)!=-1)
                		map.put(COLUMNNAME_SERVER_FOLDER_NAME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_FOLDER_NAME)));
                	
		            dataList.add(map);
		            cursor.moveToNext();
                }while(!cursor.isAfterLast());
            }

            // Reached only when every row has been copied; if the query fails, for example because
            // the table does not exist, the catch returns false and nothing is dropped.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_AUTOUPLOAD_MONITORFOLDER);
        } catch(Exception e) {
        	DebugLog.log(e);
        	success = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        return success;
	}
		
	@Override	
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> dataList, int previousVersionCode, int newVersionCode){
		if (db==null || dataList==null)
			return false;
		// "if not exists" keeps an old table that was not dropped, and the rows are then added to
		// it.
		db.execSQL(CREATE_TABLE_SQL);	
		
		try{
			if (dataList!=null && dataList.size()>0){
				int i=0;
				do {
					HashMap<String, Object> map = dataList.get(i);
					
					ContentValues cvs = new ContentValues();
					// A missing time_used is stored as "" rather than a time, so such rows sort
					// before any real time.
					cvs.put(COLUMNNAME_TIMEUSED, (map.get(COLUMNNAME_TIMEUSED)!=null) ? (String)map.get(COLUMNNAME_TIMEUSED) : "");
					cvs.put(COLUMNNAME_SERVER_FOLDER_FULLPATH, (map.get(COLUMNNAME_SERVER_FOLDER_FULLPATH)!=null)? (String)map.get(COLUMNNAME_SERVER_FOLDER_FULLPATH) : "");
					cvs.put(COLUMNNAME_SERVER_FOLDER_NAME, (map.get(COLUMNNAME_SERVER_FOLDER_NAME)!=null)? (String)map.get(COLUMNNAME_SERVER_FOLDER_NAME) : "");
					// A rejected row makes insert return -1 without throwing, so the loop goes on.
					// Only an exception stops it early, and rows already inserted stay.
					db.insert(TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, cvs);
					i++;
				}while(i<dataList.size());
			}
		}catch(Exception e){
			DebugLog.log(e);
			return false;
		}
		return true;
	}			
}
