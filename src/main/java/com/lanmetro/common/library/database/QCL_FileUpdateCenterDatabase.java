/*
 * Declares the FileUpdateCenter table: its name, its column names and its creation SQL. It gives
 * the table name and key column names to its base column class through overrides that each return
 * one constant. Its upgrade hooks do nothing with the database or the list and both report false,
 * so this class caches no rows before an upgrade and restores none after it.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class QCL_FileUpdateCenterDatabase extends QCL_QsyncBaseDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface
{
	public static final String TABLENAME = "FileUpdateCenter";

	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_NAME = "server_name";
	/**
	 * Spelled file_name here, unlike FileName in fileinfolist, so the two tables cannot share
	 * column-name strings.
	 */
	public static final String COLUMNNAME_FILE_NAME = "file_name";
	public static final String COLUMNNAME_EXTENSION = "extension";
	public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
	public static final String COLUMNNAME_FROM_PATH = "from_path";
	public static final String COLUMNNAME_TO_PATH = "to_path";
	public static final String COLUMNNAME_DISPLAY_PATH = "display_path";
	public static final String COLUMNNAME_TASK_TODO = "task_todo";
	public static final String COLUMNNAME_ACTION_TYPE = "action_type";
	public static final String COLUMNNAME_ACTION_DISPLAY = "action_display";
	public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
	public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
	public static final String COLUMNNAME_UPDATE_AT = "update_at";
	public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";
	public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
	public static final String COLUMNNAME_NASUID = "nas_uid";
	public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";

	/**
	 * Only server_unique_id, file_name and extension are required. update_at and folder_sync_type
	 * become 0 when an insert leaves them out. action_type and action_display are integers, while
	 * file_size is stored as text.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" //
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, " // 
			+ COLUMNNAME_SERVER_UNIQUEID + " text not null, " // 
			+ COLUMNNAME_SERVER_NAME + " text, " // 
			+ COLUMNNAME_FILE_NAME + " text not null, " // 
			+ COLUMNNAME_EXTENSION + " text not null, " //
			+ COLUMNNAME_FILE_TOTAL_SIZE + " text, " // 
			+ COLUMNNAME_FROM_PATH + " text, " // 
			+ COLUMNNAME_TO_PATH + " text, " // 
			+ COLUMNNAME_DISPLAY_PATH + " text, " // 
			+ COLUMNNAME_TASK_TODO + " text, " // 
			+ COLUMNNAME_ACTION_TYPE + " INTEGER, "  // 
			+ COLUMNNAME_ACTION_DISPLAY + " INTEGER, " // 
			+ COLUMNNAME_CONTENT_TYPE + " text, " // 
			+ COLUMNNAME_COMPLETE_TIME + " DATETIME, " // 
			+ COLUMNNAME_UPDATE_AT + " INTEGER default 0, " // 
			+ COLUMNNAME_NASUID + " text, " // 
			+ COLUMNNAME_NAS_USER_ID + " text, " //
			+ COLUMNNAME_FOLDER_SYNC  + " INTEGER default 0);"; //

	/**
	 * Returns false without reading or dropping anything and without touching rawCacheTable.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context con, ArrayList<HashMap<String, Object>> rawCacheTable, int oldVersion, int newVersion)
	{
		return false;
	}

	/**
	 * Likewise returns false and inserts nothing.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context con, ArrayList<HashMap<String, Object>> rawCacheTable, int oldVersion, int newVersion)
	{
		return false;
	}

	/**
	 * Each of these overrides returns one of this class's constants, so base-class code that calls
	 * them works against this table's names. Renaming a column constant changes what these
	 * overrides return.
	 */
	@Override
	protected String getTableName()
	{
		return TABLENAME;
	}

	@Override
	protected String getCOLUMNNAME_SERVER_UNIQUEID()
	{
		return COLUMNNAME_SERVER_UNIQUEID;
	}

	@Override
	protected String getCOLUMNNAME_NASUID()
	{
		return COLUMNNAME_NASUID;
	}

	@Override
	protected String getCOLUMNNAME_NAS_USER_ID()
	{
		return COLUMNNAME_NAS_USER_ID;
	}

	@Override
	protected String getCOLUMNNAME_FILE_NAME()
	{
		return COLUMNNAME_FILE_NAME;
	}

	@Override
	protected String getCOLUMNNAME_FROM_PATH()
	{
		return COLUMNNAME_FROM_PATH;
	}
}
