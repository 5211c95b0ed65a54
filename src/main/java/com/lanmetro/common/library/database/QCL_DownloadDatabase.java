/*
 * Holds the schema of the download task table and carries its rows across a schema upgrade. The
 * schema is a set of column-name constants plus a CREATE TABLE statement built from them. The
 * upgrade has two steps. beforeUpgradeVersion reads every existing row, newest insert_time first,
 * into one map per row keyed by column name, appends the maps to the caller's list, and then drops
 * the table. afterUpgradeVersion recreates the table and inserts one row per map, so rows survive
 * only if the list filled by the first call reaches the second. Columns missing from the old table
 * are skipped when read and written back as empty strings.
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
 * Supplies the two upgrade hooks declared by QCL_IDatabaseInterface for the download table; the
 * manager class uses the same constants for its queries.
 */
public class QCL_DownloadDatabase implements QCL_IDatabaseInterface {

	/**
	 * Table name used by every statement in this class and in QCL_DownloadDatabaseManager.
	 */
	public final static String TABLENAME_DOWNLOADINFOTABLE = "downloadinfotable";
	
	/**
	 * Autoincrement key that neither upgrade step reads or writes, so migrated rows are given
	 * fresh ids by SQLite.
	 */
	public final static String COLUMNNAME_ID = "_id";
	/**
	 * The only column declared NOT NULL; afterUpgradeVersion writes "" when a task has no server
	 * id, which still satisfies the constraint.
	 */
	public final static String COLUMNNAME_SERVER_ID = "server_id";	
	public final static String COLUMNNAME_SERVER_NAME = "server_name";
	public final static String COLUMNNAME_SERVER_HOST = "server_host";	
	public final static String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
	public final static String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
	public final static String COLUMNNAME_SERVER_DDNS = "server_ddns";
	public final static String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
	public final static String COLUMNNAME_SERVER_PORT = "server_port";
	public final static String COLUMNNAME_SSL_LOGIN = "ssl_login";
	public final static String COLUMNNAME_USER_NAME = "user_name";
	public final static String COLUMNNAME_PASSWORD = "password";
	/**
	 * Stored as text like every other non-time column, so any numeric comparison in SQL would
	 * compare strings.
	 */
	public final static String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
	public final static String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
	public final static String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
	public final static String COLUMNNAME_FROM_PATH = "from_path";	
	public final static String COLUMNNAME_TO_PATH = "to_path";
	public final static String COLUMNNAME_TASK_STATUS = "task_status";
	public final static String COLUMNNAME_TASK_ACTION = "task_action";
	public final static String COLUMNNAME_CONTENT_TYPE = "content_type";
	/**
	 * Sort key for every ordered query here and in the manager; the manager fills it as
	 * "yyyy-MM-dd HH:mm:ss", whose text order equals time order.
	 */
	public final static String COLUMNNAME_INSERT_TIME = "insert_time";	
	public final static String COLUMNNAME_MODIFY_TIME = "modify_time";
	/**
	 * Left empty on insert and stamped only by the manager's update methods when their flag is
	 * set.
	 */
	public final static String COLUMNNAME_COMPLETE_TIME = "complete_time";	
	public final static String COLUMNNAME_NETWORK_POLICY = "network_policy";
	public final static String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
	public final static String COLUMNNAME_LINK_ID = "link_id";
	public final static String COLUMNNAME_IMAGE_URL ="image_url";
	public final static String COLUMNNAME_IMAGELOADER_FILENAME ="imageloader_filename";
	public final static String COLUMNNAME_ALBUM_ID ="album_id";
	public final static String COLUMNNAME_ORIGINAL_PATH = "original_path";
	public static final String COLUMNNAME_FILE_ID = "file_id";
	public final static String COLUMNNAME_TYPE = "type";

	/**
	 * "if not exists" lets this run on every open without error, but it never alters a table that
	 * already exists, so a newly added column reaches old installs only through the
	 * drop-and-recreate upgrade path.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_DOWNLOADINFOTABLE +
			" (" + 
			COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
			COLUMNNAME_SERVER_ID + " text not null, " +
			COLUMNNAME_SERVER_NAME + " text, " +
			COLUMNNAME_SERVER_HOST + " text, " +
			COLUMNNAME_SERVER_LOCAL_IP + " text, " +
			COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, " +
			COLUMNNAME_SERVER_DDNS + " text, " +
			COLUMNNAME_SERVER_EXTERNAL_IP + " text, " +
			COLUMNNAME_SERVER_PORT + " text, " +
			COLUMNNAME_SSL_LOGIN + " text, " +
			COLUMNNAME_USER_NAME + " text, " +
			COLUMNNAME_PASSWORD + " text, " +
			COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
			COLUMNNAME_SOURCE_FILE_NAME + " text, " +
			COLUMNNAME_DESTINATION_FILE_NAME + " text, " +
			COLUMNNAME_FROM_PATH + " text, " +
			COLUMNNAME_TO_PATH + " text, " +
			COLUMNNAME_TASK_STATUS + " text, " +
			COLUMNNAME_TASK_ACTION + " text, " +
			COLUMNNAME_CONTENT_TYPE + " text, " +
			COLUMNNAME_INSERT_TIME + " DATETIME, " +
			COLUMNNAME_MODIFY_TIME + " DATETIME, " +
			COLUMNNAME_COMPLETE_TIME + " DATETIME, " +
			COLUMNNAME_NETWORK_POLICY + " text, " +
			COLUMNNAME_OVERWRITE_POLICY + " text, " +
			COLUMNNAME_LINK_ID + " text, " +
			COLUMNNAME_IMAGE_URL + " text, " +
			COLUMNNAME_IMAGELOADER_FILENAME + " text, " +
			COLUMNNAME_ALBUM_ID + " text, " +
			COLUMNNAME_ORIGINAL_PATH + " text, " +
			COLUMNNAME_FILE_ID + " text, " +
			COLUMNNAME_TYPE + " text" +
			");";
	
	/**
	 * Server entries supplied by the caller; only their "unique_id" value is compared with stored
	 * server ids, and a null list makes beforeUpgradeVersion refuse to run.
	 */
	private ArrayList<HashMap<String, Object>> serverListData;
	
	/**
	 * Keeps the caller's list reference as is; later changes to that list are seen by
	 * beforeUpgradeVersion.
	 */
	public QCL_DownloadDatabase(ArrayList<HashMap<String, Object>> serverListData) {
		this.serverListData = serverListData;
	}
	
	/**
	 * Reads the whole old table into the caller's list and drops it; returns true only when the
	 * read and the DROP both finish without an exception.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> upgradeToDatabaseTaskList, int oldVersion, int newVersion) {
		// Declared outside the try so the finally block can close it on every exit path.
		Cursor cursor = null;
		try {
			DebugLog.log("[QNAP]---Download Database beforeUpgradeVersion");
			
			// If any of the three is null, nothing is read or dropped and false is returned,
			// leaving the old table untouched.
			if (db != null && upgradeToDatabaseTaskList != null && serverListData != null) {
				// Null projection returns whatever columns the old table actually has, which is
				// why each column below is probed with getColumnIndex before it is read.
				cursor = db.query(TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
	        	// An empty table adds nothing to the list, but execution still reaches the DROP
	        	// below, so afterUpgradeVersion recreates an empty table.
	        	if (cursor.moveToFirst()) {
	        		do {
	        			// One map per row; keys are the column-name constants, and values are
	        			// always Strings or null because only getString is used.
	        			HashMap<String, Object> task = new HashMap<String, Object>();
	        			// getColumnIndex returns -1 when the old schema lacks the column; the key
	        			// is then simply absent, and afterUpgradeVersion turns an absent key into
	        			// "".
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID) != -1) {
	        				String server_uniqueid = cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID));
	        				for (int i = 0; i < serverListData.size(); i++) {
								HashMap<String, Object> serverData = serverListData.get(i);
								String hostIp = (String)serverData.get("hostip");
								String uniqueid = (String)serverData.get("unique_id");
								if (server_uniqueid.equals(uniqueid)) {
									server_uniqueid = uniqueid;
									break;
								}
							}
	        				// The server id is stored under the same key it was read from, so
	        				// afterUpgradeVersion can find it with COLUMNNAME_SERVER_ID.
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID, server_uniqueid);
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_USER_NAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_USER_NAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_USER_NAME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_PASSWORD) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_PASSWORD, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_PASSWORD)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TO_PATH) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_TO_PATH, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TO_PATH)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE)));
	        			}
		        		// Read back as text, so the stored "yyyy-MM-dd HH:mm:ss" string is copied
		        		// unchanged and the newest-first order is kept after the upgrade.
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME)));
	        			}
		        		// Overwrite policy is read before network policy here, unlike the schema
		        		// order; the order does not matter because each value goes under its own
		        		// key.
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY)));
	        			}
		        		if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_LINK_ID) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_LINK_ID, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_LINK_ID)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH)));
	        			}
	        			// Columns toward the end of the schema are the ones most likely to be
	        			// missing from an older table, and the -1 check handles them like any
	        			// other.
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FILE_ID) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_FILE_ID, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_FILE_ID)));
	        			}
	        			if (cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TYPE) != -1) {
	        				task.put(QCL_DownloadDatabase.COLUMNNAME_TYPE, cursor.getString(cursor.getColumnIndex(QCL_DownloadDatabase.COLUMNNAME_TYPE)));
	        			}
	        			
	        			// Maps are appended in cursor order, so the list runs newest first; for
	        			// rows stamped 10:00 and 11:00 the 11:00 row is re-inserted first and gets
	        			// the lower new id.
	        			upgradeToDatabaseTaskList.add(task);
	        			
	        			// The manual advance plus the isAfterLast check walks each row exactly
	        			// once after moveToFirst succeeded.
	        			cursor.moveToNext();
	        		} while(cursor.isAfterLast() == false);       		
	        	} 
	        	
	        	// Runs only after every row has been copied; if reading throws first, the catch
	        	// returns false before this line, so the old data stays in place.
	        	db.execSQL("DROP TABLE IF EXISTS " + QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE);
			}
			else {
				return false;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			return false;
		} finally {
			// Closes the cursor on the normal path, on the early false return, and after an
			// exception.
			if (cursor != null)
				cursor.close();
		}
		return true;
	}

	/**
	 * Recreates the table and inserts each map from the list in list order; it needs only the
	 * database and the list, not serverListData.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> upgradeToDatabaseTaskList, int oldVersion, int newVersion) {
		if (db != null && upgradeToDatabaseTaskList != null) {
			// Creates the table before the inserts so they have a target, and creates it even when
			// the list is empty.
			db.execSQL(QCL_DownloadDatabase.CREATE_TABLE_SQL);
			if (upgradeToDatabaseTaskList != null) {
				if (upgradeToDatabaseTaskList.size() > 0) {
					for (int i = 0; i < upgradeToDatabaseTaskList.size(); i++) {
						HashMap<String, Object> task = upgradeToDatabaseTaskList.get(i);
						// A new ContentValues for each task, so no value from one row carries into
						// the next.
						ContentValues values = new ContentValues();
						// Each column falls back to "" when the key is absent or null, so a
						// never-completed task has complete_time "" rather than NULL after
						// migration. The cast requires String values; any other type throws
						// ClassCastException, which this method does not catch.
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_ID) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_NAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_HOST) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_LOCAL_IP) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_MYCLOUDNAS_NAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS	, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_DDNS) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_EXTERNAL_IP) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT, task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SERVER_PORT) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN, task.get(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SSL_LOGIN) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_USER_NAME, task.get(QCL_DownloadDatabase.COLUMNNAME_USER_NAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_USER_NAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_PASSWORD, task.get(QCL_DownloadDatabase.COLUMNNAME_PASSWORD) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_PASSWORD) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE, task.get(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_FILE_TOTAL_SIZE) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME, task.get(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME, task.get(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_DESTINATION_FILE_NAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH, task.get(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_FROM_PATH) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_TO_PATH, task.get(QCL_DownloadDatabase.COLUMNNAME_TO_PATH) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_TO_PATH) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS, task.get(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_TASK_STATUS) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION, task.get(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_TASK_ACTION) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE, task.get(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_CONTENT_TYPE) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME, task.get(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_INSERT_TIME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME, task.get(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_MODIFY_TIME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME, task.get(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_COMPLETE_TIME) : "");	        			
						values.put(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY, task.get(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_OVERWRITE_POLICY) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY, task.get(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_NETWORK_POLICY) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_LINK_ID, task.get(QCL_DownloadDatabase.COLUMNNAME_LINK_ID) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_LINK_ID) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL, task.get(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_IMAGE_URL) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME, task.get(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_IMAGELOADER_FILENAME) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID, task.get(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_ALBUM_ID) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH, task.get(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_ORIGINAL_PATH) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_FILE_ID, task.get(QCL_DownloadDatabase.COLUMNNAME_FILE_ID) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_FILE_ID) : "");
						values.put(QCL_DownloadDatabase.COLUMNNAME_TYPE, task.get(QCL_DownloadDatabase.COLUMNNAME_TYPE) != null ? (String)task.get(QCL_DownloadDatabase.COLUMNNAME_TYPE) : "");						
						
						// Android's insert returns -1 instead of throwing on a constraint error;
						// that result is ignored, so a failing row is skipped and the loop moves
						// on.
						db.insert(QCL_DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, values);
					}
				}
			}
		}
		else {
			return false;
		}
		// True means the table was recreated and every insert was attempted; it says nothing about
		// whether each insert succeeded.
		return true;
	}

}
