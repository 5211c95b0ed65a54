/*
 * Carries the upload-task table of an SQLite database across a schema upgrade by copying its rows
 * out, dropping the table and recreating it with the current column set. beforeUpgradeVersion
 * reads every row of uploadinfotable, newest insert_time first, into one map per row keyed by
 * column name, and then drops the table. afterUpgradeVersion recreates the table from
 * CREATE_TABLE_SQL and inserts one row per map from the same list. The backupData list is the only
 * state passed between the two calls, so the second call has nothing to restore unless the first
 * has filled the list. The server list given to the constructor is read only during the backup
 * step.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the column names and create statement that the manager class also uses, plus the backup
 * and restore steps of the upgrade interface.
 */
public class QCL_UploadDatabase implements QCL_IDatabaseInterface
{
	public static final String TABLENAME_UPLOADINFOTABLE = "uploadinfotable";
	/**
	 * _id is the only column not carried across an upgrade: the restore inserts rows without it,
	 * so autoincrement gives restored rows fresh ids in the order they are inserted.
	 */
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_ID = "server_id";
	public static final String COLUMNNAME_SERVER_NAME = "server_name";
	public static final String COLUMNNAME_SERVER_HOST = "server_host";
	public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
	public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
	public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
	public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
	public static final String COLUMNNAME_SERVER_PORT = "server_port";
	public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
	public static final String COLUMNNAME_USER_NAME = "user_name";
	public static final String COLUMNNAME_PASSWORD = "password";
	public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
	public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
	public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
	public static final String COLUMNNAME_FROM_PATH = "from_path";
	public static final String COLUMNNAME_TO_PATH = "to_path";
	public static final String COLUMNNAME_TASK_STATUS = "task_status";
	public static final String COLUMNNAME_TASK_ACTION = "task_action";
	public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
	public static final String COLUMNNAME_INSERT_TIME = "insert_time";
	public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
	public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
	public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
	public static final String COLUMNNAME_USER_POLICY = "user_policy";
	public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
	public static final String COLUMNNAME_LINK_ID = "link_id";
	public static final String COLUMNNAME_IMAGE_URL = "image_url";
	public static final String COLUMNNAME_DISPLAY_TARGET_PATH = "display_target_path";
	public static final String COLUMNNAME_IMAGELOADER_FILENAME = "imageloader_filename";
	public static final String COLUMNNAME_ALBUM_ID = "album_id";
	public static final String COLUMNNAME_ALBUM_NAME = "album_name";
	public static final String COLUMNNAME_FILE_ID = "file_id";
	public static final String COLUMNNAME_TYPE = "type";
	
	/**
	 * Every column is text except the integer key and the three DATETIME columns. Because the
	 * statement uses if not exists, it can run on every open and after each upgrade without
	 * touching an existing table or its rows. The column order here differs from the order of the
	 * constants, which matters only to code that reads columns by position.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_UPLOADINFOTABLE + " ("
		+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
		+ COLUMNNAME_SERVER_ID + " text, "
		+ COLUMNNAME_SERVER_NAME + " text, "
		+ COLUMNNAME_SERVER_HOST + " text, "
		+ COLUMNNAME_SERVER_LOCAL_IP + " text, "
		+ COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, "
		+ COLUMNNAME_SERVER_DDNS + " text, "
		+ COLUMNNAME_SERVER_EXTERNAL_IP + " text, "
		+ COLUMNNAME_SERVER_PORT + " text, "
		+ COLUMNNAME_SSL_LOGIN + " text, "
		+ COLUMNNAME_USER_NAME + " text, "
		+ COLUMNNAME_PASSWORD + " text, "
		+ COLUMNNAME_FILE_TOTAL_SIZE + " text, "
		+ COLUMNNAME_SOURCE_FILE_NAME + " text, "
		+ COLUMNNAME_DESTINATION_FILE_NAME + " text, "
		+ COLUMNNAME_FROM_PATH + " text, "
		+ COLUMNNAME_TO_PATH + " text, "
		+ COLUMNNAME_TASK_STATUS + " text, "
		+ COLUMNNAME_TASK_ACTION + " text, "
		+ COLUMNNAME_CONTENT_TYPE + " text, "
		+ COLUMNNAME_INSERT_TIME + " DATETIME, "
		+ COLUMNNAME_MODIFY_TIME + " DATETIME, "
		+ COLUMNNAME_COMPLETE_TIME + " DATETIME, "
		+ COLUMNNAME_NETWORK_POLICY + " text, "
		+ COLUMNNAME_OVERWRITE_POLICY + " text, "
		+ COLUMNNAME_LINK_ID + " text, "
		+ COLUMNNAME_IMAGE_URL + " text, "
		+ COLUMNNAME_IMAGELOADER_FILENAME + " text, "
		+ COLUMNNAME_ALBUM_ID + " text, "
		+ COLUMNNAME_ALBUM_NAME + " text, "
		+ COLUMNNAME_FILE_ID + " text, "
		+ COLUMNNAME_TYPE + " text, "
		+ COLUMNNAME_USER_POLICY + " text, "
		+ COLUMNNAME_DISPLAY_TARGET_PATH + " text);";
	
	/**
	 * Maps from the current server list. beforeUpgradeVersion reads each map's "unique_id" entry
	 * as a String, and it returns false without doing anything when this field is null.
	 */
	private ArrayList<HashMap<String, Object>> serverListData;
	
	/**
	 * Keeps the list reference as given, so later changes the caller makes to that list are seen
	 * by the backup step.
	 */
	public QCL_UploadDatabase(ArrayList<HashMap<String, Object>> serverListData){
		this.serverListData = serverListData;
	}
	
	/**
	 * Returns true only when every row has been copied into backupData and the table has been
	 * dropped. Any exception, whether while reading or while dropping, is logged and gives false
	 * with the table left in place, but maps already added for earlier rows stay in backupData.
	 * Rows are appended newest insert_time first: rows inserted at times t1<t2<t3 yield maps in
	 * the order t3, t2, t1.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) 
	{
		if(db == null || backupData == null || serverListData == null){
			return false;
		}
		
		boolean ret = false;
		Cursor cursor = null;
		
		try{
			// A null projection selects all columns, so the cursor holds whatever columns the old
			// schema had. The getColumnIndex checks below then copy only the columns that exist.
			cursor = db.query(TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
			// An empty table skips the loop but still drops the table, leaving backupData
			// unchanged and returning true.
			if(cursor.moveToFirst()){
				do{
					HashMap<String, Object> data = new HashMap<String, Object>();
					// A column missing from an older schema gives index -1, so its key is left out
					// of the map, and the restore later writes "" for it.
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_ID) != -1){
						// Map the stored server id onto the matching entry of the current server list
						String origServerId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
						String returnServerId = origServerId;
						for(int index=0; index<serverListData.size(); index++){
							HashMap<String, Object> serverData = serverListData.get(index);
							// Each server map must hold its id under "unique_id" as a String; any
							// other type throws a ClassCastException, which the catch below turns
							// into a failed backup.
							String tmpServerId = (String)serverData.get("unique_id");
							// If the row's server_id is null and the server list is not empty,
							// this equals call throws, which ends the whole backup with false
							// before the drop.
							if(origServerId.equals(tmpServerId)){
								returnServerId = tmpServerId;
								break;
							}
						}
						data.put(COLUMNNAME_SERVER_ID, returnServerId);
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME) != -1){
						// Values are read with getString, so every column, the DATETIME ones
						// included, is carried as text, and an SQL NULL comes back as Java null.
						data.put(COLUMNNAME_SERVER_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST) != -1){
						data.put(COLUMNNAME_SERVER_HOST, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP) != -1){
						data.put(COLUMNNAME_SERVER_LOCAL_IP, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != -1){
						data.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS) != -1){
						data.put(COLUMNNAME_SERVER_DDNS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP) != -1){
						data.put(COLUMNNAME_SERVER_EXTERNAL_IP, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT) != -1){
						data.put(COLUMNNAME_SERVER_PORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN) != -1){
						data.put(COLUMNNAME_SSL_LOGIN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_USER_NAME) != -1){
						data.put(COLUMNNAME_USER_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_PASSWORD) != -1){
						data.put(COLUMNNAME_PASSWORD, cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE) != -1){
						data.put(COLUMNNAME_FILE_TOTAL_SIZE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME) != -1){
						data.put(COLUMNNAME_SOURCE_FILE_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME) != -1){
						data.put(COLUMNNAME_DESTINATION_FILE_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_FROM_PATH) != -1){
						data.put(COLUMNNAME_FROM_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_TO_PATH) != -1){
						data.put(COLUMNNAME_TO_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS) != -1){
						data.put(COLUMNNAME_TASK_STATUS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION) != -1){
						data.put(COLUMNNAME_TASK_ACTION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE) != -1){
						data.put(COLUMNNAME_CONTENT_TYPE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE)));
					}
					// insert_time is copied exactly as stored, and the restore writes it back
					// unchanged, so ordering by insert_time still works after the upgrade.
					if(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME) != -1){
						data.put(COLUMNNAME_INSERT_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME) != -1){
						data.put(COLUMNNAME_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME) != -1){
						data.put(COLUMNNAME_COMPLETE_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY) != -1){
						data.put(COLUMNNAME_OVERWRITE_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY) != -1){
						data.put(COLUMNNAME_NETWORK_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_LINK_ID) != -1){
						data.put(COLUMNNAME_LINK_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LINK_ID)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_IMAGE_URL) != -1){
						data.put(COLUMNNAME_IMAGE_URL, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGE_URL)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_IMAGELOADER_FILENAME) != -1){
						data.put(COLUMNNAME_IMAGELOADER_FILENAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGELOADER_FILENAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_ALBUM_ID) != -1){
						data.put(COLUMNNAME_ALBUM_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_ID)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_ALBUM_NAME) != -1){
						data.put(COLUMNNAME_ALBUM_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_NAME)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_FILE_ID) != -1){
						data.put(COLUMNNAME_FILE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_ID)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_TYPE) != -1){
						data.put(COLUMNNAME_TYPE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TYPE)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_USER_POLICY) != -1){
						data.put(COLUMNNAME_USER_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_POLICY)));
					}
					if(cursor.getColumnIndex(COLUMNNAME_DISPLAY_TARGET_PATH) != -1){
						data.put(COLUMNNAME_DISPLAY_TARGET_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DISPLAY_TARGET_PATH)));
					}
					// The map is added only after all of its columns have been read, so an
					// exception partway through a row never leaves a half-filled map in the list.
					backupData.add(data);
					// Calling moveToNext and then testing isAfterLast stops the loop right after
					// the last row has been read.
					cursor.moveToNext();
				}while(!cursor.isAfterLast());
			}
			// The drop comes only after the full copy, so a failure while reading leaves the old
			// table intact. The new table is created later by afterUpgradeVersion, not here.
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_UPLOADINFOTABLE);
			ret = true;
		}catch(Exception e){
			DebugLog.log(e);
		}finally{
			// The cursor is closed on both the success and the failure path.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return ret;
	}

	/**
	 * Recreates the table and inserts one row per backed-up map, in list order. With the list from
	 * beforeUpgradeVersion that order is newest first, so the newest task receives the lowest new
	 * _id. Returns false only when db or backupData is null; otherwise it returns true whatever
	 * happens to the individual inserts.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) 
	{
		if(db == null || backupData == null){
			return false;
		}
		
		boolean ret = true;
		// execSQL is outside any try, so an SQL error here reaches the caller instead of producing
		// false.
		db.execSQL(CREATE_TABLE_SQL);
		if(backupData != null && backupData.size() > 0){
			for(int index=0; index<backupData.size(); index++){
				HashMap<String, Object> data = backupData.get(index);
				// A fresh ContentValues for each row keeps one row's values from carrying over
				// into the next.
				ContentValues values = new ContentValues();
				// Every column is written, with "" wherever the map has no key or holds null. For
				// example, a row whose old complete_time was NULL, or whose old schema had no
				// album_id column, gets "" in that column. Each stored value must be a String,
				// because the cast throws for any other type.
				values.put(COLUMNNAME_SERVER_ID, (data.get(COLUMNNAME_SERVER_ID) != null? (String)data.get(COLUMNNAME_SERVER_ID):""));
				values.put(COLUMNNAME_SERVER_NAME, (data.get(COLUMNNAME_SERVER_NAME) != null? (String)data.get(COLUMNNAME_SERVER_NAME):""));
				values.put(COLUMNNAME_SERVER_HOST, (data.get(COLUMNNAME_SERVER_HOST) != null? (String)data.get(COLUMNNAME_SERVER_HOST):""));
				values.put(COLUMNNAME_SERVER_LOCAL_IP, (data.get(COLUMNNAME_SERVER_LOCAL_IP) != null? (String)data.get(COLUMNNAME_SERVER_LOCAL_IP):""));
				values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, (data.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null? (String)data.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME):""));
				values.put(COLUMNNAME_SERVER_DDNS, (data.get(COLUMNNAME_SERVER_DDNS) != null? (String)data.get(COLUMNNAME_SERVER_DDNS):""));
				values.put(COLUMNNAME_SERVER_EXTERNAL_IP, (data.get(COLUMNNAME_SERVER_EXTERNAL_IP) != null? (String)data.get(COLUMNNAME_SERVER_EXTERNAL_IP):""));
				values.put(COLUMNNAME_SERVER_PORT, (data.get(COLUMNNAME_SERVER_PORT) != null? (String)data.get(COLUMNNAME_SERVER_PORT):""));
				values.put(COLUMNNAME_SSL_LOGIN, (data.get(COLUMNNAME_SSL_LOGIN) != null? (String)data.get(COLUMNNAME_SSL_LOGIN):""));
				values.put(COLUMNNAME_USER_NAME, (data.get(COLUMNNAME_USER_NAME) != null? (String)data.get(COLUMNNAME_USER_NAME):""));
				values.put(COLUMNNAME_PASSWORD, (data.get(COLUMNNAME_PASSWORD) != null? (String)data.get(COLUMNNAME_PASSWORD):""));
				values.put(COLUMNNAME_FILE_TOTAL_SIZE, (data.get(COLUMNNAME_FILE_TOTAL_SIZE) != null? (String)data.get(COLUMNNAME_FILE_TOTAL_SIZE):""));
				values.put(COLUMNNAME_SOURCE_FILE_NAME, (data.get(COLUMNNAME_SOURCE_FILE_NAME) != null? (String)data.get(COLUMNNAME_SOURCE_FILE_NAME):""));
				values.put(COLUMNNAME_DESTINATION_FILE_NAME, (data.get(COLUMNNAME_DESTINATION_FILE_NAME) != null? (String)data.get(COLUMNNAME_DESTINATION_FILE_NAME):""));
				values.put(COLUMNNAME_FROM_PATH, (data.get(COLUMNNAME_FROM_PATH) != null? (String)data.get(COLUMNNAME_FROM_PATH):""));
				values.put(COLUMNNAME_TO_PATH, (data.get(COLUMNNAME_TO_PATH) != null? (String)data.get(COLUMNNAME_TO_PATH):""));
				values.put(COLUMNNAME_TASK_STATUS, (data.get(COLUMNNAME_TASK_STATUS) != null? (String)data.get(COLUMNNAME_TASK_STATUS):""));
				values.put(COLUMNNAME_TASK_ACTION, (data.get(COLUMNNAME_TASK_ACTION) != null? (String)data.get(COLUMNNAME_TASK_ACTION):""));
				values.put(COLUMNNAME_CONTENT_TYPE, (data.get(COLUMNNAME_CONTENT_TYPE) != null? (String)data.get(COLUMNNAME_CONTENT_TYPE):""));
				values.put(COLUMNNAME_INSERT_TIME, (data.get(COLUMNNAME_INSERT_TIME) != null? (String)data.get(COLUMNNAME_INSERT_TIME):""));
				values.put(COLUMNNAME_MODIFY_TIME, (data.get(COLUMNNAME_MODIFY_TIME) != null? (String)data.get(COLUMNNAME_MODIFY_TIME):""));
				values.put(COLUMNNAME_COMPLETE_TIME, (data.get(COLUMNNAME_COMPLETE_TIME) != null? (String)data.get(COLUMNNAME_COMPLETE_TIME):""));
				values.put(COLUMNNAME_OVERWRITE_POLICY, (data.get(COLUMNNAME_OVERWRITE_POLICY) != null? (String)data.get(COLUMNNAME_OVERWRITE_POLICY):""));
				values.put(COLUMNNAME_NETWORK_POLICY, (data.get(COLUMNNAME_NETWORK_POLICY) != null? (String)data.get(COLUMNNAME_NETWORK_POLICY):""));
				values.put(COLUMNNAME_LINK_ID, (data.get(COLUMNNAME_LINK_ID) != null? (String)data.get(COLUMNNAME_LINK_ID):""));
				values.put(COLUMNNAME_IMAGE_URL, (data.get(COLUMNNAME_IMAGE_URL) != null? (String)data.get(COLUMNNAME_IMAGE_URL):""));
				values.put(COLUMNNAME_IMAGELOADER_FILENAME, (data.get(COLUMNNAME_IMAGELOADER_FILENAME) != null? (String)data.get(COLUMNNAME_IMAGELOADER_FILENAME):""));
				values.put(COLUMNNAME_ALBUM_ID, (data.get(COLUMNNAME_ALBUM_ID) != null? (String)data.get(COLUMNNAME_ALBUM_ID):""));
				values.put(COLUMNNAME_ALBUM_NAME, (data.get(COLUMNNAME_ALBUM_NAME) != null? (String)data.get(COLUMNNAME_ALBUM_NAME):""));
				values.put(COLUMNNAME_FILE_ID, (data.get(COLUMNNAME_FILE_ID) != null? (String)data.get(COLUMNNAME_FILE_ID):""));
				values.put(COLUMNNAME_TYPE, (data.get(COLUMNNAME_TYPE) != null? (String)data.get(COLUMNNAME_TYPE):""));
				values.put(COLUMNNAME_USER_POLICY, (data.get(COLUMNNAME_USER_POLICY) != null? (String)data.get(COLUMNNAME_USER_POLICY):""));
				values.put(COLUMNNAME_DISPLAY_TARGET_PATH, (data.get(COLUMNNAME_DISPLAY_TARGET_PATH) != null? (String)data.get(COLUMNNAME_DISPLAY_TARGET_PATH):""));
				// insert reports a failure by returning -1 rather than by throwing. That value is
				// not checked, so the method's result does not reflect individual rows.
				db.insert(TABLENAME_UPLOADINFOTABLE, null, values);
			}
		}
		return ret;
	}
}
