/*
 * Defines the auto-upload task table and carries its rows across a schema upgrade in two steps.
 * beforeUpgradeVersion reads every row into a list of maps keyed by column name, newest
 * insert_time first, and then drops the table. afterUpgradeVersion recreates the table with
 * CREATE_TABLE_SQL and inserts each map again. Rows survive only if the caller passes the same
 * list to both methods, before first and after second. Columns that an older schema may lack
 * (server_id, server_name and the two policy columns) are read only when present, and
 * afterUpgradeVersion puts "" in place of a missing server_name or policy.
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
 * The auto upload database table represented as an object. This makes it easier to do
 * all the SQLite database work in this DatabaseTable class and not worry about it where ever
 * it is needed.
 *
 */
public class QCL_AutoUploadDatabase implements QCL_IDatabaseInterface {
	
	public static final String TABLENAME_PHOTOAUTOUPLOADINFOTABLE 	= "photoautouploadtable";
	
	/**
	 * _id is never read or written during the upgrade, so copied rows get fresh ids; because rows
	 * are read newest first, the newest row gets the smallest new id.
	 */
	public static final String COLUMNNAME_ID 						= "_id";
	public static final String COLUMNNAME_SERVER_ID 				= "server_id";
	public static final String COLUMNNAME_SERVER_NAME 				= "server_name";
	public static final String COLUMNNAME_SERVER_USE_SSL 			= "server_use_ssl";
	public static final String COLUMNNAME_SERVER_HOST 				= "server_host";
	public static final String COLUMNNAME_SERVER_LOCAL_IP 			= "server_local_ip";
	public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME	= "server_mycloudnas_name";
	public static final String COLUMNNAME_SERVER_DDNS 				= "server_ddns";
	public static final String COLUMNNAME_SERVER_EXTERNAL_IP 		= "server_external_ip";
	public static final String COLUMNNAME_SERVER_PORT 				= "server_port";
	public static final String COLUMNNAME_USER_NAME 				= "user_name";
	public static final String COLUMNNAME_PASSWORD 					= "password";
	/**
	 * The constant name and the stored column name differ; SQL and the maps use the string
	 * "local_file_size".
	 */
	public static final String COLUMNNAME_LOCAL_FILE_TOTAL_SIZE 	= "local_file_size";
	public static final String COLUMNNAME_UPLOAD_FILE_NAME 			= "upload_file_name";
	public static final String COLUMNNAME_UPLOAD_FILE_PATH 			= "upload_file_path";
	public static final String COLUMNNAME_UPLOAD_DEST_FOLDER 		= "upload_dest_folder";
	public static final String COLUMNNAME_UPLOAD_TASK_STATUS 		= "upload_task_status";
	public static final String COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY 	= "upload_task_network_policy";
	public static final String COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY 	= "upload_task_overwrite_policy";
	/**
	 * QCL_AutoUploadDatabaseManager writes this column as "yyyy-MM-dd HH:mm:ss" text, which is
	 * fixed width, so sorting the text also sorts by time.
	 */
	public static final String COLUMNNAME_INSERT_TIME 				= "insert_time";
	
	
	/**
	 * Every column except server_id is not null, so an insert that leaves any of them unset fails;
	 * afterUpgradeVersion fills server_name and the two policy columns with "" for that reason.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE + " ("
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
			+ COLUMNNAME_SERVER_USE_SSL + " text not null, "
			+ COLUMNNAME_SERVER_ID + " text, "
			+ COLUMNNAME_SERVER_NAME + " text not null, "
			+ COLUMNNAME_SERVER_HOST + " text not null, "
			+ COLUMNNAME_SERVER_LOCAL_IP + " text not null, "
			+ COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text not null, "
			+ COLUMNNAME_SERVER_DDNS + " text not null, "
			+ COLUMNNAME_SERVER_EXTERNAL_IP + " text not null, "
			+ COLUMNNAME_SERVER_PORT + " text not null, "
			+ COLUMNNAME_USER_NAME + " text not null, "
			+ COLUMNNAME_PASSWORD + " text not null, "
			+ COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + " text not null, "
			+ COLUMNNAME_UPLOAD_FILE_NAME + " text not null, "
			+ COLUMNNAME_UPLOAD_FILE_PATH + " text not null, "
			+ COLUMNNAME_UPLOAD_DEST_FOLDER + " text not null, "
			+ COLUMNNAME_UPLOAD_TASK_STATUS + " text not null,"
			+ COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY + " text not null,"
			+ COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY + " text not null,"
			+ COLUMNNAME_INSERT_TIME + " DATETIME not null);";
	
	/** server id and name array list data */
	private ArrayList<HashMap<String, Object>> serverListData;

	/**
	 * Constructor
	 * @param serverIDAndNamePairs the server id and name pairs
	 */
	public QCL_AutoUploadDatabase(ArrayList<HashMap<String, Object>> serverIDAndNamePairs) {
		// Only beforeUpgradeVersion reads this list: it must be non-null there, and each entry's
		// "unique_id" value is cast to String.
		serverListData = serverIDAndNamePairs;
	}
	
	/**
	 * Returns false without touching the table if db, dataList or the server list is null.
	 * Otherwise it returns true unless the query, a column read or the drop throws; then it logs
	 * the error and returns false.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> dataList, 
			int previousVersionCode, int newVersionCode) {
		
		if (db==null || dataList==null || serverListData==null)
			return false;

		boolean success = true;
		Cursor cursor = null;
        try {
            // Passing null for the columns selects every column, so the getColumnIndex checks
            // below can detect columns that an older schema lacks.
            cursor = db.query(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
            // An empty table gives no first row, so nothing is added to dataList, but the table is
            // still dropped.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	HashMap<String, Object> map = new HashMap<String, Object>();	
                	// Columns read without an index check must exist in the old table. If one is
                	// missing, getColumnIndex gives -1 and the read throws; the catch then returns
                	// false with the table kept, and maps for earlier rows stay in dataList.
                	map.put(COLUMNNAME_SERVER_USE_SSL,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_USE_SSL)));	
                	if (cursor.getColumnIndex(COLUMNNAME_SERVER_ID)!=-1) {
	                	String serverID = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
	                	// An id equal to a listed "unique_id" is kept as is, so the stored value
	                	// passes through unchanged either way, a null server_id included.
	                	for(int i=0;i<serverListData.size();i++){
	                		// A "unique_id" value that is not a String makes this cast throw,
	                		// which fails the whole step through the catch.
	                		String uniqueID = (String)serverListData.get(i).get("unique_id");
	                		if (serverID != null && serverID.equals(uniqueID)) {
	                			serverID = uniqueID;
	                			break;
	                		}
	                	}
	                	map.put(COLUMNNAME_SERVER_ID,  serverID);
                	}	
                	if (cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)!=-1) {
                		map.put(COLUMNNAME_SERVER_NAME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)));
                	}	
                	map.put(COLUMNNAME_SERVER_HOST,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST)));	
                	map.put(COLUMNNAME_SERVER_LOCAL_IP,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)));	
                	map.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
                	map.put(COLUMNNAME_SERVER_DDNS,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS)));
                	map.put(COLUMNNAME_SERVER_EXTERNAL_IP,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)));	
                	map.put(COLUMNNAME_SERVER_PORT,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT)));	
                	map.put(COLUMNNAME_USER_NAME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME)));	
                	map.put(COLUMNNAME_PASSWORD,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD)));	
                	map.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE)));	
                	map.put(COLUMNNAME_UPLOAD_FILE_NAME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_NAME)));	
                	map.put(COLUMNNAME_UPLOAD_FILE_PATH,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_PATH)));	
                	map.put(COLUMNNAME_UPLOAD_DEST_FOLDER,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_DEST_FOLDER)));	
                	map.put(COLUMNNAME_UPLOAD_TASK_STATUS,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_STATUS)));
                	map.put(COLUMNNAME_INSERT_TIME,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME)));
                	// The policy columns are optional here, so the map may lack them;
                	// afterUpgradeVersion then stores "" for each one.
                	if (cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY)!=-1) {
                		map.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY)));	
                	}
                	if (cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY)!=-1) {
                		map.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY,  cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY)));	
                	}
		            // Every row adds one map, so dataList grows by the row count. Rows are
		            // appended to any entries the caller already put in the list.
		            dataList.add(map);
		            cursor.moveToNext();
                }while(!cursor.isAfterLast());
            }

            // The drop runs only after every row has been copied; an exception during reading
            // skips it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE);
        } catch(Exception e) {
        	DebugLog.log(e);
        	success = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
		return success;
	}
	
	/**
	 * Recreates the table and inserts every map in dataList. Insert failures are not checked.
	 */
	@Override	
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> dataList, 
			int previousVersionCode, int newVersionCode){
		// A null db or list returns false before the table is created.
		if (db==null || dataList==null)
			return false;
		
		// Because of "if not exists", if the old table was not dropped it is kept and the maps are
		// added to its rows.
		db.execSQL(CREATE_TABLE_SQL);
		
		int i=0;
		// With an empty list nothing is inserted and the method still returns true, leaving an
		// empty, recreated table.
		if (dataList!=null && dataList.size()>0)
		{
			do {
				HashMap<String, Object> map = dataList.get(i);
				
				ContentValues cvs = new ContentValues();
				// server_id is the only column without "not null", so a null from the map is
				// stored as NULL.
				cvs.put(COLUMNNAME_SERVER_ID, (String)map.get(COLUMNNAME_SERVER_ID));
				cvs.put(COLUMNNAME_SERVER_NAME, (map.get(COLUMNNAME_SERVER_NAME)!=null) ? (String)map.get(COLUMNNAME_SERVER_NAME) : "");
				// These values are copied as they are. A missing key puts null into a not-null
				// column, and SQLiteDatabase.insert then returns -1 for that row without throwing.
				cvs.put(COLUMNNAME_SERVER_USE_SSL, (String)map.get(COLUMNNAME_SERVER_USE_SSL));
				cvs.put(COLUMNNAME_SERVER_HOST, (String)map.get(COLUMNNAME_SERVER_HOST));
				cvs.put(COLUMNNAME_SERVER_LOCAL_IP, (String)map.get(COLUMNNAME_SERVER_LOCAL_IP));
				cvs.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, (String)map.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
				cvs.put(COLUMNNAME_SERVER_DDNS, (String)map.get(COLUMNNAME_SERVER_DDNS));
				cvs.put(COLUMNNAME_SERVER_EXTERNAL_IP, (String)map.get(COLUMNNAME_SERVER_EXTERNAL_IP));
				cvs.put(COLUMNNAME_SERVER_PORT, (String)map.get(COLUMNNAME_SERVER_PORT));
				cvs.put(COLUMNNAME_USER_NAME, (String)map.get(COLUMNNAME_USER_NAME));
				cvs.put(COLUMNNAME_PASSWORD, (String)map.get(COLUMNNAME_PASSWORD));
				cvs.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, (String)map.get(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE));
				cvs.put(COLUMNNAME_UPLOAD_FILE_NAME, (String)map.get(COLUMNNAME_UPLOAD_FILE_NAME));
				cvs.put(COLUMNNAME_UPLOAD_FILE_PATH, (String)map.get(COLUMNNAME_UPLOAD_FILE_PATH));
				cvs.put(COLUMNNAME_UPLOAD_DEST_FOLDER, (String)map.get(COLUMNNAME_UPLOAD_DEST_FOLDER));
				cvs.put(COLUMNNAME_UPLOAD_TASK_STATUS, (String)map.get(COLUMNNAME_UPLOAD_TASK_STATUS));
				cvs.put(COLUMNNAME_INSERT_TIME, (String)map.get(COLUMNNAME_INSERT_TIME));
				cvs.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY, (map.get(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY)!=null) ? (String)map.get(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY) : "");
				cvs.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY, (map.get(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY)!=null) ? (String)map.get(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY) : "");
				db.insert(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, cvs);
				i++;
			}while(i<dataList.size());
		}	
		return true;
	}
		
}
